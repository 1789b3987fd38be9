/*
 * Each test calls log methods on one anonymous BaseSylaTecSDK instance and finds its output among
 * the "Analytics" log lines by event id. The cases cover defaults for empty input, currency codes,
 * gender codes, flat JSON custom parameters, ad timing and once-only events. Rejected input must
 * throw IllegalArgumentException before anything is logged, which the event counts verify.
 */
package com.sylatec.library;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import android.app.Application;

import java.time.Duration;
import java.util.List;
import java.util.stream.Collectors;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowSystemClock;

import app.core.AppContext;

/** The rules BaseSylaTecSDK's log calls set, read back from what the analytics stand-in logged. */
@RunWith(RobolectricTestRunner.class)
public class EventRulesTest {

    private final BaseSylaTecSDK sdk = new BaseSylaTecSDK() {
    };

    @Before
    public void setUp() {
        Application app = RuntimeEnvironment.getApplication();
        AppContext.init(app);
        // Installs with app key "app1", so the install-time values exist before any event is
        // logged.
        AppContext.install(app, 1, "ch", true, "app1", 0, 0);
    }

    private static List<String> events(int id) {
        // The trailing space after the id keeps an id from matching a longer id that starts with
        // the same digits.
        return ShadowLog.getLogsForTag("Analytics").stream().map(l -> l.msg)
                .filter(m -> m.startsWith("GameOpe " + id + " ")).collect(Collectors.toList());
    }

    private static String last(int id) {
        // Throws if no event with that id was logged, which fails the calling test.
        List<String> all = events(id);
        return all.get(all.size() - 1);
    }

    private static void expectThrow(Runnable call, String message) {
        try {
            call.run();
            fail("no exception");
        } catch (IllegalArgumentException e) {
            assertEquals(message, e.getMessage());
        }
    }

    @Test
    public void emptyValuesFallBackAndCurrencyMustBeIso() {
        // An empty account id falls back to the client id, a null level becomes -1 and the server
        // id becomes unknown.
        sdk.logLogin("", null);
        String login = last(84048245);
        assertTrue(login, login.contains("account_id_s=" + AppContext.getClientId() + ","));
        assertTrue(login, login.contains("account_level_s=-1,") && login.contains("server_id_s=unknown"));

        sdk.logPaySuccess("t1", "card", "USD", 1.5, 10, "gem", 1);
        assertTrue(last(84047477).contains("currency_type_s=USD,"));
        // USD passes, while XYZ and the lower-case usd are both logged as unknown, so the check is
        // case-sensitive.
        sdk.logPaySuccess("t2", "card", "XYZ", 1.5, 10, "gem", 1);
        assertTrue(last(84047477).contains("currency_type_s=unknown,"));
        sdk.logSubscribe("t3", "card", "usd", 2.0, "r", "s", "a");
        assertTrue(last(84047477).contains("currency_type_s=unknown,"));
    }

    @Test
    public void genderCodesAndUnknownGenderThrows() {
        sdk.logRegister("a", "fb", 20, 0);
        assertTrue(last(84047989).contains("gender_s=O,"));
        sdk.logRegister("a", "fb", 20, 1);
        assertTrue(last(84047989).contains("gender_s=M,"));
        sdk.logRegister("a", "fb", 20, 2);
        assertTrue(last(84047989).contains("gender_s=F,"));
        // Codes 0, 1 and 2 map to O, M and F. Code 3 throws and logs nothing, so only three
        // register events exist.
        expectThrow(() -> sdk.logRegister("a", "fb", 20, 3), "illegal gender type 3");
        assertEquals(3, events(84047989).size());
    }

    @Test
    public void customParamsMustBeFlatJson() {
        sdk.logCustomEvent("e1", "{\"a\":1}");
        assertTrue(last(84047221).contains("custom_params_s={\"a\":1},"));
        // An empty string drops the custom_params_s field instead of failing. Nested objects and
        // non-JSON text throw, which leaves two events.
        sdk.logCustomEvent("e2", "");
        assertFalse(last(84047221).contains("custom_params_s"));
        expectThrow(() -> sdk.logCustomEvent("e3", "{\"a\":{\"b\":1}}"),
                "customParamsJson can not contains another JSON String");
        expectThrow(() -> sdk.logCustomEvent("e4", "word"), "customParamsJson must be JSON format");
        assertEquals(2, events(84047221).size());
    }

    @Test
    public void adTakeTimeCountsFromLastContentShowOfTheSameType() {
        // A close before any content show carries no take_l.
        sdk.logAdvClose("p", "rule_inter");
        assertFalse(last(84038773).contains("take_l"));
        sdk.logAdvContentShow("p", "rule_inter");
        // The Robolectric clock moves 1500 ms. The click and the later close both measure from the
        // single show of rule_inter, while rule_banner has had no show and gets no take_l.
        ShadowSystemClock.advanceBy(Duration.ofMillis(1500));
        sdk.logAdvContentClick("p2", "rule_inter");
        assertTrue(last(84038773).contains("take_l=1500,"));
        sdk.logAdvClose("p3", "rule_inter");
        assertTrue(last(84038773).contains("take_l=1500,"));
        sdk.logAdvClose("p", "rule_banner");
        assertFalse(last(84038773).contains("take_l"));
    }

    @Test
    public void firstMainPageEnterIsLoggedOnce() {
        // Event 84048501 is logged on the first call only, while 84048757 is logged on every call.
        sdk.logMainPageShow();
        sdk.logMainPageShow();
        assertEquals(1, events(84048501).size());
        assertEquals(2, events(84048757).size());
    }
}
