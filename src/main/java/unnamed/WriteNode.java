package unnamed;

import org.xmlpull.v1.XmlSerializer;

/**
 * Writes the root element and its text elements; ending the root ends the document and flushes
 * the output.
 */
final class WriteNode {
    
    private final XmlSerializer serializer;
    
    WriteNode(XmlSerializer serializer) {
        this.serializer = serializer;
    }
    
    final void start(String name) throws Exception {
        serializer.startTag(null, name);
    }
    
    final void element(String name, String text) throws Exception {
        serializer.startTag(null, name).text(text).endTag(null, name);
    }
    
    final void end(String name) throws Exception {
        serializer.endTag(null, name);
        serializer.endDocument();
    }
}
