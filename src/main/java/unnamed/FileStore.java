/*
 * Saves and loads a named, versioned set of ColumnTables as one password-encrypted stream. load,
 * loadFromAssets and save open a stream, run the private read or write, and close it. They report
 * a failure by returning false, with the exception text in lastError. name, version and the tables
 * must be set through the fields and addTable before any call, because both directions use them.
 * Null name or version fails at writeUTF or equals.
 */
package unnamed;

import android.content.res.AssetManager;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.security.MessageDigest;
import java.security.SecureRandom;
import java.util.ArrayList;

import javax.crypto.Cipher;
import javax.crypto.CipherInputStream;
import javax.crypto.CipherOutputStream;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

/**
 * One encrypted data file holding a set of tables. The file is a random IV followed by the
 * AES-encrypted content: store name, version, table count, then each table's name, byte length
 * and the bytes written by ColumnTable.save. Tables are matched by name on load; a stored table
 * this store does not hold is skipped.
 */
public final class FileStore {

	public String name;
	public String version;
	/**
	 * Set to the exception text when a public method fails and never cleared on success, so it may
	 * hold an older error.
	 */
	public String lastError;

	private ArrayList <ColumnTable> tables = new ArrayList <ColumnTable> ();

	public final void addTable (ColumnTable table) { tables.add(table); }

	public final ColumnTable findTable (String tableName) {
		// Returns the first table with that name, or null when there is none.
		for (ColumnTable t : tables) if (t.tableName.equals(tableName)) return t;
		return null;
	}

	public final boolean load (String folder, String file, String password) {
		try {
			InputStream in = new FileInputStream(new File(folder, file));
			// The stream is closed even when read throws, and the exception then reaches the
			// catch.
			try { read(in, password); } finally { in.close(); }
		}
		catch (Exception e) { lastError = e.toString(); return false; }
		return true;
	}

	public final boolean loadFromAssets (AssetManager assets, String file, String password) {
		try {
			InputStream in = assets.open(file);
			try { read(in, password); } finally { in.close(); }
		}
		catch (Exception e) { lastError = e.toString(); return false; }
		return true;
	}

	public final boolean save (String folder, String file, String password) {
		try {
			OutputStream out = new FileOutputStream(new File(folder, file));
			try { write(out, password); } finally { out.close(); }
		}
		catch (Exception e) { lastError = e.toString(); return false; }
		return true;
	}

	/**
	 * Unlike save, this reports nothing back: a failure shows only in lastError. A successful
	 * write closes the caller's stream.
	 */
	public final void writeEncrypted (OutputStream out, String password) {
		try { write(out, password); }
		catch (Exception e) { lastError = e.toString(); }
	}

	private static Cipher cipher (int mode, String password, byte [] iv) throws Exception {
		// The key is the first 16 bytes of the SHA-256 digest of the UTF-8 password, so AES runs
		// with a 128-bit key.
		byte [] key = MessageDigest.getInstance("SHA-256").digest(password.getBytes("UTF-8"));
		Cipher c = Cipher.getInstance("AES/CBC/PKCS5Padding");
		c.init(mode, new SecretKeySpec(key, 0, 16, "AES"), new IvParameterSpec(iv));
		return c;
	}

	private void write (OutputStream out, String password) throws Exception {
		byte [] iv = new byte [16];
		// A fresh IV on each write makes the same tables and password give different bytes each
		// time. The IV is stored in clear at the start so that read can use it.
		new SecureRandom().nextBytes(iv);
		out.write(iv);

		CipherOutputStream cs = new CipherOutputStream(out, cipher(Cipher.ENCRYPT_MODE, password, iv));
		DataOutputStream o = new DataOutputStream(cs);
		o.writeUTF(name);
		o.writeUTF(version);
		o.writeInt(tables.size());
		for (ColumnTable t : tables) {
			// Each table is saved to memory first so that its byte length can come before its
			// bytes, which lets read skip tables it does not hold.
			ByteArrayOutputStream block = new ByteArrayOutputStream();
			t.save(block);
			o.writeUTF(t.tableName);
			o.writeInt(block.size());
			block.writeTo(o);
		}
		// Closing the cipher stream writes the final block; the caller's stream is closed with it.
		o.close();
	}

	private void read (InputStream in, String password) throws Exception {
		DataInputStream raw = new DataInputStream(in);
		byte [] iv = new byte [16];
		// The IV is read from the raw stream before the cipher stream wraps it, so decryption
		// starts right after the 16 IV bytes.
		raw.readFully(iv);

		DataInputStream o = new DataInputStream(new CipherInputStream(in, cipher(Cipher.DECRYPT_MODE, password, iv)));
		// Name and version must equal this store's exactly; otherwise a localized exception ends
		// the load.
		if (!name.equals(o.readUTF()) || !version.equals(o.readUTF()))
			throw new Exception(HelpStrings.pickByLocale("неверный формат файла", "wrong file format"));

		// A stored count of zero or less reads no tables.
		for (int i = o.readInt(); i > 0; i--) {
			String tableName = o.readUTF();
			byte [] block = new byte [o.readInt()];
			o.readFully(block);

			ColumnTable t = findTable(tableName);
			// Tables of this store that the file does not contain are left as they were.
			if (t != null) t.load(new ByteArrayInputStream(block), 3);
		}
	}
}
