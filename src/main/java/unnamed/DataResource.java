/*
 * Wraps a byte array (type 0), File (type 1) or Bitmap (type 2) as a held resource. The type picks
 * the reported class and size.
 */
package unnamed;

import android.graphics.Bitmap;

import java.io.File;

public final class DataResource implements HeldResource
{
    public final int type;
    public final Object data;

    public DataResource(final byte[] array) {
        this.type = 0;
        ArgumentChecks.requireNonNull(array, "Argument must not be null");
        this.data = array;
    }

    public DataResource(final Bitmap bitmap) {
        // Unlike the other two constructors, the bitmap is not null-checked.
        this.type = 2;
        this.data = bitmap;
    }

    public DataResource(final File file) {
        this.type = 1;
        ArgumentChecks.requireNonNull(file, "Argument must not be null");
        this.data = file;
    }

    @Override
    public void recycle() {
        // Releasing does nothing for any type.
        switch (this.type) {
            default: {}
        }
    }

    @Override
    public Class getResourceClass() {
        switch (this.type) {
            case 1: {
                // Returns the file object's runtime class, so a File subclass is reported as that
                // subclass.
                return ((File)this.data).getClass();
            }
            case 0: {
                return byte[].class;
            }
            default: {
                return Bitmap.class;
            }
        }
    }

    @Override
    public Object get() {
        switch (this.type) {
            case 1: {
                return this.data;
            }
            case 0: {
                return this.data;
            }
            default: {
                return this.data;
            }
        }
    }

    @Override
    public int getSize() {
        switch (this.type) {
            default: {
                // Bitmaps report their byte size, files always count as 1, and arrays their
                // length: a 4096-byte array gives 4096.
                return BitmapSizes.getByteSize((Bitmap)this.data);
            }
            case 1: {
                return 1;
            }
            case 0: {
                return ((byte[])this.data).length;
            }
        }
    }
}
