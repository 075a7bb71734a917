/*
 * Keeps the application settings in the static instance and stores them as an XML file,
 * settings_agent_notes.xml, inside databaseFolder using TableSerializer. loadSettings replaces
 * instance with the object read from that file. resetSettings replaces it with defaults and writes
 * them. Both stamp donateNotifyDate with the current time when it is not already set, and both
 * report success as a boolean instead of throwing.
 */
package com.velsaren;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.util.Calendar;

import unnamed.HelpStrings;
import unnamed.Persistent;
import unnamed.Serialized;
import unnamed.TableSerializer;

@Persistent(enabled=false)
public final class ClientSettings {      


	
	
		
        private static String settingsFileName = "settings_agent_notes.xml";
                
        public static String appName = "alrevia";
        
        /**
         * Replaced as a whole by loadSettings and resetSettings, so code holding an earlier
         * reference keeps the old object.
         */
        public static ClientSettings instance = new ClientSettings();
                              
                       
        
        public String filePassword = "password";
        
        public String databaseFolder = "/sdcard/alrevia";                        
        
        public String backupFolder = "/sdcard/alrevia/backup";
        public String backupFolderCurrent = null;
        
        
        public boolean showAds = false;
        
        @Serialized(enabled=false)
        public int donateNotifyCounter = 0;
        
        @Serialized(enabled=false)
        public long donateNotifyDate = -1; 
        
        @Serialized(enabled=false)
        public boolean alreadyDonated = false;
        
        @Serialized(enabled=false)
        public boolean upgradedAdvancedExport = false;
        
        @Serialized(enabled=false)
        public String stats1 = null;                                        
                
        public ClientSettings() {
        	    
        }                
        
        /**
         * The file is found through the current instance's databaseFolder before it is replaced.
         * instance changes only if readObject returns. A loaded donateNotifyDate of 0 or less is
         * set to now and saved. Any exception gives false, and if close fails, instance is already
         * replaced.
         */
        public static final boolean loadSettings() {
        	boolean loadSuccess = false;                        	        
        	String statusMessage = HelpStrings.successLabel;
        	
        	try {
        		File settingsFile = new File(instance.databaseFolder + "/" + settingsFileName);
                try (FileInputStream dis = new FileInputStream(settingsFile)) {
                	instance = (new TableSerializer()).readObject(ClientSettings.class, dis);
                }
                        loadSuccess = true;
                        
                        if (instance.donateNotifyDate <= 0) {
                        	instance.donateNotifyDate = Calendar.getInstance().getTimeInMillis();
                        	saveSettings();
                        }
        	}
        	catch(Exception ex) {        		
            	statusMessage = ex.getMessage();
        	}
        	
        	return loadSuccess;        	
        }
        
        /**
         * Starts from field defaults, stamps the current time, and returns whether writing the
         * file succeeded.
         */
        public static final boolean resetSettings() {
                instance = new ClientSettings();               
                instance.donateNotifyDate = Calendar.getInstance().getTimeInMillis();
                return saveSettings();
        }
        
        /**
         * Creates databaseFolder if it is missing, then overwrites the file; any exception during
         * this gives false.
         */
        private static boolean saveSettings() {
        	boolean saveResult = false;
			String statusMessage = HelpStrings.successLabel;
        	
        	try {					            		
            		File dir = new File(instance.databaseFolder);
            		if (!dir.exists()) dir.mkdirs();
            		
            		File settingsFile = new File(instance.databaseFolder + "/" + settingsFileName);
                    try (FileOutputStream dos = new FileOutputStream(settingsFile)) {
                    	(new TableSerializer()).writeObject(instance, dos);
                    	dos.flush();
                    }
                    saveResult = true;
        	}
        	catch(Exception ex) {
        		statusMessage = ex.getMessage();
        	}
        	return saveResult;
        }

		
}
