package fi.dallatra.ape;

import static org.junit.Assert.assertEquals;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;
import java.time.DayOfWeek;
import java.time.Duration;
import java.time.LocalDate;
import java.time.LocalDateTime;
import java.time.ZoneOffset;
import java.util.Arrays;
import java.util.Date;
import java.util.List;
import java.util.SimpleTimeZone;
import java.util.TimeZone;
import java.util.function.Predicate;
import java.util.stream.Collectors;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.robolectric.shadows.ShadowSystemClock;

import fi.dallatra.ape.standin.StandIns;

/**
 * The fare rules of FeeCounter and FeeTable on the tariff of res/raw/feetable.json (start fee
 * 5.90 by day and 9.00 by night, 1.50 €/km for 1-2 passengers, 60 €/h below 40 km/h, Tilauslisä
 * 3.00, VAT 10 % in the prices). The day or night of a counter is read from the wall clock when
 * it is made; the tests set the local time it sees through the default time zone.
 */
public class FeeRulesTest extends AppTestBase {

    private final TimeZone zone = TimeZone.getDefault();

    @Before
    public void loggedIn() {
        ApeLocationService.latitude = 65.0f;
        ApeLocationService.longitude = 25.5f;
        MeterTest.login();
    }

    @After
    public void realClock() {
        TimeZone.setDefault(zone);
    }

    @Test
    public void startFeeFollowsDayAndNight() {
        LocalDate weekday = plainDay(d -> d.getDayOfWeek().getValue() <= 5);
        LocalDate saturday = plainDay(d -> d.getDayOfWeek() == DayOfWeek.SATURDAY);
        LocalDate sunday = plainDay(d -> d.getDayOfWeek() == DayOfWeek.SUNDAY);
        assertEquals(5.90f, startFee(weekday.atTime(6, 0)), 0.001f);
        assertEquals(5.90f, startFee(weekday.atTime(19, 59)), 0.001f);
        assertEquals(9.00f, startFee(weekday.atTime(20, 0)), 0.001f);
        assertEquals(9.00f, startFee(weekday.atTime(5, 59)), 0.001f);
        assertEquals(5.90f, startFee(saturday.atTime(15, 59)), 0.001f);
        assertEquals(9.00f, startFee(saturday.atTime(16, 0)), 0.001f);
        assertEquals(9.00f, startFee(sunday.atTime(12, 0)), 0.001f);

        // a listed holiday is a Sunday, the day before it a Saturday; checked on the first pair
        // in reach of the clock (the list has dates from late October to late June)
        List<LocalDate> holidays = holidays();
        for (LocalDate holiday : holidays) {
            LocalDate eve = holiday.minusDays(1);
            if (!inReach(eve) || !inReach(holiday) || holidays.contains(eve) || eve.getDayOfWeek().getValue() > 5)
                continue;
            assertEquals(9.00f, startFee(holiday.atTime(12, 0)), 0.001f);
            assertEquals(5.90f, startFee(eve.atTime(12, 0)), 0.001f);
            assertEquals(9.00f, startFee(eve.atTime(17, 0)), 0.001f);
            break;
        }
    }

    @Test
    public void kilometresAboveAndTimeBelowTheCrossoverSpeedWithExtrasDiscountAndVat() {
        FeeCounter plain = weekdayCounter();
        drive(plain, 10.01f, 60);
        standStill(plain, 120);
        assertEquals(40f, plain.getCrossoverSpeed(), 0.001f);
        assertEquals(22.90f, plain.getTotalSum(), 0.001f);
        assertEquals("22.90", plain.toString());
        assertEquals(22.90f / 1.10f, plain.getTotalSumWithoutTax(), 0.001f);

        FeeCounter extra = weekdayCounter();
        drive(extra, 10.01f, 60);
        standStill(extra, 120);
        extra.AddExtra(0);
        assertEquals(25.90f, extra.getTotalSum(), 0.001f);
        extra.SubstractExtra(0);
        extra.SubstractExtra(0);
        assertEquals(22.90f, extra.getTotalSum(), 0.001f);

        // 22.915 × 0.9 = 20.62: the sum is floored to 0.10 steps counted from the start fee
        plain.setDiscount(0.10f);
        assertEquals(20.60f, plain.getTotalSum(), 0.001f);
        assertEquals(20.60f - 22.915f, plain.getDiscountAmount(), 0.001f);
        plain.setDiscount(0f);

        // the tariff is gross at 10 %: 24 % gives × 1.24 / 1.10, none ÷ 1.10
        plain.setOtherTaxPercent();
        assertEquals(25.80f, plain.getTotalSum(), 0.001f);
        plain.setZeroTaxPercent();
        assertEquals(20.80f, plain.getTotalSum(), 0.001f);
        plain.setDefaultTaxPercent();
        assertEquals(22.90f, plain.getTotalSum(), 0.001f);
    }

    @Test
    public void waitingAndPausingBillTimeOnly() {
        FeeCounter counter = weekdayCounter();
        counter.setWaiting(true);
        drive(counter, 2.01f, 60);
        assertEquals(0f, counter.getTripDistance(), 0.001f);
        assertEquals(5.90f + 2.00f, counter.getTotalSum(), 0.001f);
        counter.setWaiting(false);
        counter.Stop();
        drive(counter, 2.01f, 60);
        standStill(counter, 600);
        assertEquals(5.90f + 2.00f, counter.getTotalSum(), 0.001f);
        counter.Start();
        drive(counter, 2.01f, 60);
        assertEquals(5.90f + 2.00f + 3.00f, counter.getTotalSum(), 0.001f);
    }

    @Test
    public void passengerClassSetsTheStartFeeUntilTheFirstKilometre() throws Exception {
        AppGlobals.Conf.put("initialFeeType", 2);
        FeeCounter three = weekdayCounter();
        three.setFeeType(3);
        assertEquals(11.80f, three.getInitialPrice(), 0.001f);
        three.setFeeType(2);
        assertEquals(5.90f, three.getInitialPrice(), 0.001f);
        // the wait entry (after the classes) is no class: the start fee stays
        three.setWaiting(true);
        three.setFeeType(FeeTable.getFeeLabels().size() + 1);
        assertEquals(5.90f, three.getInitialPrice(), 0.001f);
        three.setWaiting(false);
        three.setFeeType(4);
        drive(three, 1.01f, 60);
        three.setFeeType(1);
        assertEquals(11.80f, three.getInitialPrice(), 0.001f);
        assertEquals(2.20f * 1.01f, three.getTotalFarePart(), 0.001f);

        AppGlobals.Conf.put("initialFeeType", 1);
        FeeCounter vip = new Clock(weekdayTen()).counter(true, 0);
        vip.setFeeType(4);
        assertEquals(5.90f * 2, vip.getInitialPrice(), 0.001f);
        vip.AddExtra(0);
        assertEquals(6.00f, vip.getTotalExtras(), 0.001f);
        assertEquals(120f / 3600, vip.getSecondPrice(), 0.00001f);
    }

    @Test
    public void newTariffBillsTimeAndDistanceTogether() {
        FeeCounter counter = new Clock(weekdayTen()).counter(false, 1);
        counter.setFeeType(1);
        assertEquals(6.00f, counter.getInitialPrice(), 0.001f);
        // 10 km in 20 minutes at any speed: 6.00 + 10 × 1.00 + 20 min at 36 €/h
        for (int i = 0; i < 10; i++)
            drive(counter, 1.001f, 120, 20);
        assertEquals(28.00f, counter.getTotalSum(), 0.001f);
    }

    @Test
    public void gpsOutageIsWaitingUnlessTheCarReappearsFarther() {
        FeeCounter counter = weekdayCounter();
        // the fix is lost: from here on the outage counts as waiting
        counter.updateNoFix();
        noFix(counter, 60);
        assertEquals(5.90f + 1.00f, counter.getTotalSum(), 0.001f);
        assertEquals(60f, counter.getSecondsWithoutGPS(), 0.01f);
        // back 2.01 km farther after a minute (about 120 km/h): the minute becomes kilometres
        reappear(counter, 2.01f);
        assertEquals(5.90f + 3.00f, counter.getTotalSum(), 0.001f);

        FeeCounter jumped = weekdayCounter();
        jumped.updateNoFix();
        noFix(jumped, 60);
        // 3 km in a minute is no drive: the waiting stays, no kilometres
        reappear(jumped, 3.01f);
        assertEquals(5.90f + 1.00f, jumped.getTotalSum(), 0.001f);
        assertEquals(0f, jumped.getTripDistance(), 0.001f);
    }

    @Test
    public void sharesAndPaymentsDivideWhatIsDue() {
        FeeCounter counter = PaymentTest.contract(30f);
        counter.setNumberOfSharesPayment(3);
        assertEquals(10.00f, counter.getAmountToPay(), 0.001f);
        counter.Pay(20f);
        assertEquals(20f, counter.getLatestCash(), 0.001f);
        assertEquals(10f, counter.getSumOfLatestPayment(), 0.001f);
        assertEquals(20f, counter.getAmountRemaining(), 0.001f);
        assertEquals(2, counter.getNumberOfSharesPayment());
        // a discount ends the split: what remains is due at once, discounted
        counter.setDiscount(0.5f);
        assertEquals(1, counter.getNumberOfSharesPayment());
        assertEquals(5f, counter.getAmountToPay(), 0.001f);
        counter.Pay(5f);
        assertEquals(10f, counter.getSumOfLatestPaymentWithoutDiscount(), 0.001f);
        assertEquals(0f, counter.getAmountRemaining(), 0.001f);

        // a typed share is due first, then the rest
        FeeCounter typed = PaymentTest.contract(45.55f);
        typed.setAmountToPay(15f);
        assertEquals(15f, typed.getAmountToPay(), 0.001f);
        typed.Pay(15f);
        assertEquals(30.55f, typed.getAmountToPay(), 0.001f);
        assertEquals("30.55", typed.toString());
        // a contract price is neither rounded nor converted by the VAT
        typed.setOtherTaxPercent();
        assertEquals(45.55f, typed.getTotalSum(), 0.001f);

        // a typed share during a split is due first, then the split's shares
        FeeCounter splitTyped = PaymentTest.contract(30f);
        splitTyped.setNumberOfSharesPayment(3);
        splitTyped.setAmountToPay(5f);
        splitTyped.Pay(5f);
        assertEquals(10f, splitTyped.getAmountToPay(), 0.001f);
    }

    @Test
    public void meterTypesSixAndTwoPriceNightKilometresAndTripTime() throws Exception {
        AppGlobals.Conf.put("meterType", 6);
        LocalDate weekday = plainDay(d -> d.getDayOfWeek().getValue() <= 5);
        FeeCounter night = new Clock(weekday.atTime(22, 30)).counter(false, 0);
        assertEquals(Arrays.asList("1-2", "3-4", "5-6", "7-8"), FeeTable.getFeeLabels());
        night.setFeeType(2);
        assertEquals(9.00f, night.getInitialPrice(), 0.001f);
        drive(night, 10.01f, 60);
        assertEquals(1.90f * 10.01f, night.getTotalFarePart(), 0.001f);

        // meter type 2: the hour price runs over the whole trip, paused or not
        AppGlobals.Conf.put("meterType", 2);
        FeeCounter timed = new Clock(weekday.atTime(10, 0)).counter(false, 0);
        timed.setFeeType(1);
        timed.Stop();
        standStill(timed, 600);
        assertEquals(5.90f + 10.00f, timed.getTotalSum(), 0.001f);
        assertEquals(0f, timed.getDiscountAmount(), 0.001f);
    }

    @Test
    public void feeTableFromTheServerReplacesTheBundledOne() throws Exception {
        // pushed by the server and loaded by the app's comm thread, which shares its XML parser
        StandIns.dispatch().push("FEETABLE", b64("<FeeTable>"
                + "<Fees><Fee id=\"taksa1\" price=\"2.00\" label=\"1-4\" hide=\"0\"/>"
                + "<Fee id=\"taksa1_uusi\" price=\"1.10\" label=\"1-4\" hide=\"1\"/></Fees>"
                + "<Extras><Extra id=\"extra1\" price=\"5.00\" label=\"Paarit\" hide=\"0\"/></Extras>"
                + "<InitialFees><InitialFee id=\"perus1\" price=\"7.00\" label=\"Arki\" hide=\"0\"/>"
                + "<InitialFee id=\"odotus\" price=\"72.00\" label=\"Odotus\" hide=\"0\"/></InitialFees>"
                + "</FeeTable>"));
        waitFor("the server's fee table", () -> FeeTable.getFeeLabels().equals(Arrays.asList("1-4")), 10000);
        // the saved copy replaces the bundled one at the next start
        waitFor("the saved fee table", () -> {
            FeeTable.loadFeeTable();
            return FeeTable.getFeeLabels().equals(Arrays.asList("1-4"));
        }, 10000);
        assertEquals(Arrays.asList("Paarit"), FeeTable.getExtraLabels());
        assertEquals(1.10f, FeeTable.getFee("taksa1_uusi"), 0.001f);
        assertEquals(0f, FeeTable.getFee("taksa2"), 0.001f);
        assertEquals(0f, FeeTable.getInitialFee("perus2"), 0.001f);

        FeeCounter counter = weekdayCounter();
        assertEquals(7.00f, counter.getInitialPrice(), 0.001f);
        assertEquals(36f, counter.getCrossoverSpeed(), 0.001f);
        drive(counter, 1.01f, 60);
        counter.AddExtra(0);
        // 7.00 + 2.02 + 5.00, floored to 0.10 steps
        assertEquals(14.00f, counter.getTotalSum(), 0.001f);
    }

    // ---------------------------------------------------------------- the counter's world

    /** A counter of a weekday at 10:00, 1-2 passengers. */
    private static FeeCounter weekdayCounter() {
        FeeCounter counter = new Clock(weekdayTen()).counter(false, 0);
        counter.setFeeType(1);
        return counter;
    }

    private static LocalDateTime weekdayTen() {
        return plainDay(d -> d.getDayOfWeek().getValue() <= 5).atTime(10, 0);
    }

    /** The start fee of 1-2 passengers on a counter made at the local time. */
    private static float startFee(LocalDateTime local) {
        FeeCounter counter = new Clock(local).counter(false, 0);
        counter.setFeeType(1);
        return counter.getInitialPrice();
    }

    /** km kilometres in one GPS fix after a stretch at kmh km/h. */
    private static void drive(FeeCounter counter, float km, float kmh) {
        drive(counter, km, (int) Math.ceil(km / kmh * 3600), kmh);
    }

    private static void drive(FeeCounter counter, float km, int seconds, float kmh) {
        ShadowSystemClock.advanceBy(Duration.ofSeconds(seconds));
        ApeLocationService.totalDistance += km;
        ApeLocationService.latitude += km / 111.195f;
        ApeLocationService.currentSpeed = kmh;
        counter.update();
    }

    private static void standStill(FeeCounter counter, int seconds) {
        drive(counter, 0, seconds, 0);
    }

    private static void noFix(FeeCounter counter, int seconds) {
        ShadowSystemClock.advanceBy(Duration.ofSeconds(seconds));
        counter.updateNoFix();
    }

    /** The first fix after an outage, km farther north at once. */
    private static void reappear(FeeCounter counter, float km) {
        drive(counter, km, 0, 60);
    }

    /**
     * A wall clock whose local time is the given one: the default time zone is moved by the
     * difference (at most some three weeks, what a time zone offset holds).
     */
    private static class Clock {
        private final LocalDateTime local;

        Clock(LocalDateTime local) {
            this.local = local;
        }

        FeeCounter counter(boolean vip, int feetableTag) {
            long offset = local.toInstant(ZoneOffset.UTC).toEpochMilli() - new Date().getTime();
            TimeZone.setDefault(new SimpleTimeZone((int) offset, "FeeRulesTest"));
            return new FeeCounter(vip, feetableTag);
        }
    }

    /** A day whose local hours a time zone offset can reach from now. */
    private static boolean inReach(LocalDate day) {
        return Math.abs(Duration.between(LocalDate.now(ZoneOffset.UTC).atStartOfDay(), day.atStartOfDay()).toDays()) < 24;
    }

    /** The nearest day of the kind that neither is a listed holiday nor comes before one. */
    private static LocalDate plainDay(Predicate<LocalDate> kind) {
        List<LocalDate> holidays = holidays();
        LocalDate today = LocalDate.now(ZoneOffset.UTC);
        for (int i = 0; i < 20; i++)
            for (LocalDate day : new LocalDate[] {today.plusDays(i), today.minusDays(i)})
                if (kind.test(day) && !holidays.contains(day) && !holidays.contains(day.plusDays(1)))
                    return day;
        throw new AssertionError("no plain day near " + today);
    }

    private static List<LocalDate> holidays() {
        BufferedReader file = new BufferedReader(new InputStreamReader(
                FeeRulesTest.class.getClassLoader().getResourceAsStream("res/raw/holidays.txt"), StandardCharsets.UTF_8));
        return file.lines().filter(l -> !l.trim().isEmpty()).map(l -> LocalDate.parse(l.trim())).collect(Collectors.toList());
    }
}
