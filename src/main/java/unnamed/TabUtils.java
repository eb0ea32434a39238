/*
 * Collects small, unrelated helpers behind one class that implements many single-method
 * interfaces, with a mode field that only forNumber reads. Static helpers filter and encode
 * protocol lists, compute tab indicator rectangles and build straight-line paths.
 * updateIndicatorBounds uses getIndicatorBounds to move a drawable between two tabs. The other
 * methods forward to other factories, wrap a ByteBuffer as a media data source, trim long stack
 * traces, or do nothing.
 */
package unnamed;

import android.graphics.Path;
import android.graphics.RectF;
import android.graphics.drawable.Drawable;
import android.media.MediaExtractor;
import android.media.MediaMetadataRetriever;
import android.view.View;

import com.google.android.material.tabs.TabLayout;

import java.io.IOException;
import java.io.InputStream;
import java.nio.ByteBuffer;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import okio.Buffer;

public class TabUtils implements NumberLookup, ModelFactory, ServiceProvider, SplitStrategy, TraceTrimmer, MediaSourceSetter, LoaderFactory, QuantityInfo, EventSink, FailureHandler, ScrollCallback, Releasable
{
    /**
     * Built with mode 25 when the class loads, so forNumber takes its default branch for this
     * instance.
     */
    public static final TabUtils defaultInstance;
    public static TabUtils sharedInstance;
    /**
     * Read only by forNumber: 22 selects the at2 lookup, and every other value selects the e41
     * branch.
     */
    public final int mode;

    static {
        defaultInstance = new TabUtils(25);
    }

    public TabUtils(final int mode) {
        this.mode = mode;
    }

    public TabUtils(final InitArgs args) {
        // The arguments are not read; this constructor always sets mode 4.
        this.mode = 4;
    }

    /**
     * Drops every HTTP_1_0 entry and maps the rest to their protocolString in their original
     * order. A null list fails at the getClass call with NullPointerException.
     */
    public static ArrayList toProtocolNames(final List list) {
        list.getClass();
        final Iterable iterable = (List)list;
        final ArrayList<Object> list2 = new ArrayList<Object>();
        for (final Object next : iterable) {
            if (((HttpProtocol)next) != HttpProtocol.HTTP_1_0) {
                list2.add(next);
            }
        }
        final List list3 = list2;
        // The output list is presized from the filtered list.
        final ArrayList list4 = new ArrayList(CollectionHelpers.collectionSizeOrDefault(list3, 10));
        final Iterator iterator2 = list3.iterator();
        while (iterator2.hasNext()) {
            list4.add(((HttpProtocol)iterator2.next()).protocolString);
        }
        return list4;
    }

    public static RectF getIndicatorBounds(final TabLayout tabLayout, final View view) {
        if (view == null) {
            // A missing view gives an empty rectangle, so interpolation toward it starts or ends
            // at 0.
            return new RectF();
        }
        if (!tabLayout.E && view instanceof TabItemView) {
            final TabItemView tabView = (TabItemView)view;
            final int contentWidth = tabView.getContentWidth();
            final int contentHeight = tabView.getContentHeight();
            // The indicator is at least 24dp wide. For example, with content 40px wide and 24dp
            // equal to 72px, the width becomes 72, and the rectangle spans the tab's centre x
            // minus 36 to plus 36.
            final int n = (int)DisplayUtil.dpToPx(tabView.getContext(), 24);
            int n2;
            if ((n2 = contentWidth) < n) {
                n2 = n;
            }
            final int n3 = (tabView.getLeft() + tabView.getRight()) / 2;
            final int n4 = (tabView.getTop() + tabView.getBottom()) / 2;
            final int n5 = n2 / 2;
            final int n6 = n4 - contentHeight / 2;
            final int n7 = n3 / 2;
            return new RectF(n3 - n5, n6, n5 + n3, n7 + n4);
        }
        // Any other view, or a layout with E set, uses the view's own frame.
        return new RectF(view.getLeft(), view.getTop(), view.getRight(), view.getBottom());
    }

    // Each name is written as a length byte followed by its UTF-8 text
    public static byte[] encodeStrings(final List list) {
        list.getClass();
        final okio.Buffer buffer = new okio.Buffer();
        final Iterator iterator = toProtocolNames(list).iterator();
        while (iterator.hasNext()) {
            final String s = (String)iterator.next();
            // The length byte is the String's char count, which equals the UTF-8 byte count only
            // for ASCII names. writeByte keeps only the low 8 bits. A 2-char name becomes byte 2
            // followed by its 2 characters.
            buffer.writeByte(s.length());
            buffer.writeUtf8(s);
        }
        return buffer.readByteArray();
    }

    /**
     * Builds a single straight segment from (n, n2) to (n3, n4).
     */
    public static Path makePath(final float n, final float n2, final float n3, final float n4) {
        final Path path = new Path();
        path.moveTo(n, n2);
        path.lineTo(n3, n4);
        return path;
    }

    @Override
    public Object forNumber(final int n) {
        switch (this.mode) {
            default: {
                ads_mobile_sdk.e41 tag;
                // Outside mode 22, only 0 maps to TAG_UNKNOWN; every other number becomes
                // UNRECOGNIZED, never null.
                if (n != 0) {
                    tag = null;
                }
                else {
                    tag = ads_mobile_sdk.e41.TAG_UNKNOWN;
                }
                ads_mobile_sdk.e41 result;
                if ((result = tag) == null) {
                    result = ads_mobile_sdk.e41.UNRECOGNIZED;
                }
                return result;
            }
            case 22: {
                final ads_mobile_sdk.at2 found = ads_mobile_sdk.at2.a(n);
                ads_mobile_sdk.at2 population;
                if ((population = found) == null) {
                    // An unknown number falls back to USER_POPULATION_UNSPECIFIED, so this branch
                    // never returns null either.
                    population = ads_mobile_sdk.at2.USER_POPULATION_UNSPECIFIED;
                }
                return population;
            }
        }
    }

    @Override
    public ScopedModel create(final Class clazz) {
        return ModelInstantiator.create(clazz);
    }

    @Override
    public ScopedModel create(final Class clazz, final ModelExtras extras) {
        // The extras are not used; both overloads end in ModelInstantiator.create.
        return this.create(clazz);
    }

    @Override
    public Object provide(final Class clazz) {
        if (clazz.equals(ProvidedService.class)) {
            return clazz.cast(ServiceDefaults.service);
        }
        if (clazz.equals(FallbackService.class)) {
            // A new FallbackService is returned only while the switch's disabled flag is false.
            // Otherwise, and for any other class, the result is null.
            if (!ServiceSwitch.current.disabled.get()) {
                return clazz.cast(new FallbackService(0));
            }
        }
        return null;
    }

    @Override
    public Iterator split(final CharFilter filter, final CharSequence charSequence) {
        return new SplitIterator(filter, charSequence);
    }

    @Override
    public ScopedModel create(final KotlinClassRef classRef, final ModelExtras extras) {
        return this.create(ClassRefs.toJavaClass(classRef), extras);
    }

    // Keeps the first and last 512 frames of traces longer than 1024
    @Override
    public StackTraceElement[] trim(final StackTraceElement[] array) {
        if (array.length <= 1024) {
            return array;
        }
        final StackTraceElement[] array2 = new StackTraceElement[1024];
        System.arraycopy(array, 0, array2, 0, 512);
        // For a 1500-frame trace, frames 0 to 511 and 988 to 1499 are kept. The result is always
        // 1024 long. A trace of exactly 1024 frames returns the same array without copying.
        System.arraycopy(array, array.length - 512, array2, 512, 512);
        return array2;
    }

    @Override
    public void setDataSource(final MediaExtractor mediaExtractor, final Object o) throws IOException {
        // The value must be a ByteBuffer, or a ClassCastException is thrown.
        mediaExtractor.setDataSource(new ByteBufferDataSource((ByteBuffer)o));
    }

    @Override
    public int getAmount() {
        return 1;
    }

    @Override
    public String getType() {
        return "";
    }

    @Override
    public void teardown() {
    }

    @Override
    public void onEvent(final int n, final Object o) {
    }

    @Override
    public void setDataSource(final MediaMetadataRetriever mediaMetadataRetriever, final Object o) {
        mediaMetadataRetriever.setDataSource(new ByteBufferDataSource((ByteBuffer)o));
    }

    @Override
    public Object onError(final HandledFailure failure) {
        try {
            // The failure is rethrown unchanged, so this method never returns a value.
            throw failure;
        }
        catch (Throwable thrown) {
            // The throw in front of rethrow only satisfies the compiler; rethrow throws first.
            throw rethrow(thrown);
        }
    }

    @Override
    public void onScrollLimit(final int n, final int n2, final int n3, final boolean b) {
    }

    @Override
    public void onScrollProgress(final int n, final int n2, final int n3, final int n4) {
    }

    public void updateIndicatorBounds(final TabLayout tabLayout, final View view, final View view2, final float n, final Drawable drawable) {
        final RectF indicatorBounds = getIndicatorBounds(tabLayout, view);
        final RectF indicatorBounds2 = getIndicatorBounds(tabLayout, view2);
        // Only left and right move between the two tabs by fraction n. Top and bottom are taken
        // from the drawable's current bounds, so the vertical position never changes here.
        drawable.setBounds(AnimUtil.lerp((int)indicatorBounds.left, (int)indicatorBounds2.left, n), drawable.getBounds().top, AnimUtil.lerp((int)indicatorBounds.right, (int)indicatorBounds2.right, n), drawable.getBounds().bottom);
    }

    @Override
    public DataLoader build(final LoaderRegistry registry) {
        // Wraps the registry's loader from RemoteUrl to InputStream.
        return new UrlLoader(registry.build(RemoteUrl.class, InputStream.class), 1);
    }

    // Throws any throwable without declaring it
    private static <T extends Throwable> RuntimeException rethrow(final Throwable thrown) throws T {
        throw (T) thrown;
    }
}
