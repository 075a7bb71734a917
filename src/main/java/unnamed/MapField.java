/*
 * Annotation type with one flag, required, which defaults to true.
 */
package unnamed;

@interface MapField {
    
    boolean required() default true;
}
