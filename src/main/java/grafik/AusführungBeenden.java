/*
 * An empty Error subclass, so throwing it needs no throws declaration.
 */
package grafik;

@SuppressWarnings("serial")
public class AusführungBeenden extends Error{

}
