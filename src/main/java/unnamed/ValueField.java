package unnamed;

/**
 * An annotation whose required flag defaults to true; without a Retention annotation it is not
 * visible to reflection at runtime.
 */
@interface ValueField {
    
    boolean required() default true;
}
