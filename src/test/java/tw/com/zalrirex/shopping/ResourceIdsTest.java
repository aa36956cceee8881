/*
 * Checks, under Robolectric with a plain Application, that fixed numeric resource ids written as
 * literals still name resources of the type the code expects, and that the two generated R
 * classes, in tw.com.zalrirex.shopping and com.zalrirex.shopping, hand out the same id and string.
 */
package tw.com.zalrirex.shopping;

import static org.junit.Assert.assertEquals;

import android.app.Application;
import android.content.res.Resources;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

/** The numeric resource ids written in the code resolve to resources of the type the code reads them as. */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class ResourceIdsTest {

    @Test
    public void literalIdsKeepTheirTypesAndBothRClassesAgree() {
        // getResourceTypeName returns the type part of the id's entry name, so each assertion
        // fails once a literal points at a resource of another type.
        Resources res = RuntimeEnvironment.getApplication().getResources();
        // Pinned in public.xml: ShoppingCartFragment/PaymentFragment's R.string.ic_notice,
        // R.dimen.dialog_glyph_size, R.drawable.ic_select_all_unchecked and R.id.paymentFragment
        assertEquals("string", res.getResourceTypeName(2131952541));
        assertEquals("dimen", res.getResourceTypeName(2131165418));
        assertEquals("drawable", res.getResourceTypeName(2131231055));
        assertEquals("id", res.getResourceTypeName(2131297102));
        assertEquals("attr", res.getResourceTypeName(2130903590));
        assertEquals("style", res.getResourceTypeName(2131690083));
        // The ids themselves must be equal, so code reading either R class reaches one resource;
        // app_name is also compared by its resolved text.
        assertEquals(tw.com.zalrirex.shopping.R.string.cancel, com.zalrirex.shopping.R.string.cancel);
        assertEquals(res.getString(tw.com.zalrirex.shopping.R.string.app_name),
                res.getString(com.zalrirex.shopping.R.string.app_name));
    }
}
