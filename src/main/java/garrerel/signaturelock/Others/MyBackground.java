/*
 * Declares an empty public class with no fields, constructors or methods.
 */
package garrerel.signaturelock.Others;

public class MyBackground {
}
