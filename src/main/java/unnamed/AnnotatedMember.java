/*
 * Lets a member report, through isRequired, whether it must be present.
 */
package unnamed;

interface AnnotatedMember {
    
    boolean isRequired();
}
