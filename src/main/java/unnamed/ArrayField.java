/*
 * Annotation for an array member; required is true unless set otherwise.
 */
package unnamed;

@interface ArrayField {
    
    boolean required() default true;
}
