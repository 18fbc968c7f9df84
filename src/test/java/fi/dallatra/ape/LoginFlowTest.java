package fi.dallatra.ape;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;

import android.widget.Button;

import org.junit.Test;

import fi.dallatra.ape.standin.StandIns;

public class LoginFlowTest extends AppTestBase {

    @Test
    public void startShowsLoginFormWithCarFromConf() {
        LoginActivity login = startLogin();
        assertEquals("ABC-123", ((Button) login.findViewById(R.id.editTextCarReg)).getText().toString());
    }

    @Test
    public void loginReachesMainScreen() throws Exception {
        MainActivity main = loginToMain();
        assertNotNull(main);
        assertNotNull(StandIns.dispatch().awaitSession(DRIVER, 5000));
    }
}
