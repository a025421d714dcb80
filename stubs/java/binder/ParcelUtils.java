// Stands in for Play services' parcel codec class; callers read flag only to have the class initialized.
package binder;

public final class ParcelUtils {
    public static int flag;
}
