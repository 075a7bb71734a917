package unnamed;

import android.util.Xml;

import java.io.InputStream;
import java.io.Writer;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlSerializer;

/**
 * Opens a document on the platform's XML parser and serializer.
 */
final class NodeStreams {
    
    /** The returned node is the root element. */
    static ReadNode openReader(InputStream source) throws Exception {
        XmlPullParser parser = Xml.newPullParser();
        parser.setInput(source, null);
        parser.nextTag();
        return new ReadNode(parser);
    }
    
    static WriteNode openWriter(Writer output, OutputSettings settings) throws Exception {
        XmlSerializer serializer = Xml.newSerializer();
        serializer.setOutput(output);
        serializer.startDocument("utf-8", null);
        return new WriteNode(serializer);
    }
}
