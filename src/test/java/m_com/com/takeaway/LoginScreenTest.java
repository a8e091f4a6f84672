package m_com.com.takeaway;

import static org.junit.Assert.assertNotNull;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class LoginScreenTest {
    @Test
    public void opens() {
        TakeAwayLoginScreen a = Robolectric.buildActivity(TakeAwayLoginScreen.class).setup().get();
        assertNotNull(a.findViewById(R.id.btnlogin));
    }
}
