package unnamed;

final class NodePosition {
    
    private final int line;
    
    NodePosition(int line) {
        this.line = line;
    }
    
    @Override
    public final String toString() {
        return "line " + line;
    }
}
