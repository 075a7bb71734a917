/*
 * Annotation for a collection member; required is true unless set otherwise.
 */
package unnamed;

@interface CollectionField {
    
    boolean required() default true;
}
