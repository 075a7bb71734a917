package unnamed;

import org.xmlpull.v1.XmlPullParser;

/**
 * The element the parser stands on. nextChild moves to each child element in turn; a child is
 * then read with getText or passed over with skip.
 */
final class ReadNode {
    
    private final XmlPullParser parser;
    
    ReadNode(XmlPullParser parser) {
        this.parser = parser;
    }
    
    public final String getName() {
        return parser.getName();
    }
    
    public final NodePosition getPosition() {
        return new NodePosition(parser.getLineNumber());
    }
    
    final String getAttribute(String name) {
        return parser.getAttributeValue(null, name);
    }
    
    /** False at the end of the current element. */
    final boolean nextChild() throws Exception {
        int event;
        while ((event = parser.next()) != XmlPullParser.START_TAG) {
            if (event == XmlPullParser.END_TAG) {
                return false;
            }
        }
        return true;
    }
    
    final String getText() throws Exception {
        return parser.nextText();
    }
    
    final void skip() throws Exception {
        while (nextChild()) {
            skip();
        }
    }
}
