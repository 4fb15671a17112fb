/*
 * Empty class with no fields or methods.
 */
package quaritia.mnf.quranvoice;

public class NetWorksChanged {
}
