package unnamed;

/**
 * Every acquire gives a new context, so release has nothing to return.
 */
final class ContextPool {
    
    final PooledContext acquire() {
        return new PooledContext();
    }
    
    final void release() {
    }
}
