/*
 * A ValueSource implementation constructed from a Map.
 */
package unnamed;

import java.util.Map;

final class MapValueSource implements ValueSource {
    
    MapValueSource(Map map) {
    }
}
