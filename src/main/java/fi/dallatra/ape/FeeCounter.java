/*
 * Meters one ride's fare and the payments against it. The constructor reads the meter type from
 * config and prices from FeeTable to build per-fee-class counters, extras and a per-second time
 * price. The location callbacks update() and updateNoFix() split the interval since the previous
 * callback into distance for the current fee class or into slow, wait and hour-tax seconds.
 * updateNoFix() opens a tunnel spell that the next fix closes with a straight-line distance. The
 * sum methods join initial fee, extras, fares and time charges, apply tax re-basing, discount and
 * 0.1 rounding, and Pay() and the share methods settle that total, whole or split.
 */
package fi.dallatra.ape;

import android.os.SystemClock;
import android.util.Log;

import fi.dallatra.ape.util.ApeMath;
import fi.dallatra.ape.util.TimeSpan;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.Serializable;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Date;
import java.util.LinkedList;
import java.util.List;
import java.util.Objects;
import java.util.Timer;

import org.apache.log4j.Logger;
import org.json.JSONException;

public class FeeCounter implements Serializable, ApeLocationService.Listener {

	public int getMeterType() {
		return MeterType;
	}


	/**
	 * update() bills the gap between the location service's running total and this value, so
	 * setting it moves the baseline of the next distance step.
	 */
	public void setDistLatest(float dist) {
		this.distLatest = dist;
	}

	public void setDistStart(float dist) {
		this.distStart = dist;
	}

	@SuppressWarnings("unused")
	public void setDistance(float distance) {
	}

	/**
	 * Extras are indexed from 0, while AddDistance and AddSeconds take fee types counted from 1.
	 */
	public Extra getExtra(int index) {
		return extras.get(index);
	}

	public float getTotalExtras() {
		return getPrivateTotalExtras();
	}

	public String getBrief() {
		return brief;
	}

	public void setBrief(String brief) {
		this.brief = brief;
	}

	public boolean isMobilePaymentUsed() {
		return mobilePaymentUsed;
	}

	public void setMobilePaymentUsed(boolean mobileBooking) {
		mobilePaymentUsed = mobileBooking;
	}

	/** payment methods */
	public enum PayMethod {
		CASH, CARD, BILLING, PREPAID, MOBILE, SVEA, BILLING_COMPANY }
	PayMethod payMethod;

	/** Accumulated times in seconds */
	private float waitTime, slowTime, noGpsTime, hourTaxTime;
	/**
	 * Grows by every callback's interval, paused or not; with price_in_seconds it gives the
	 * per-minute charge, which is non-zero only on meter type 2.
	 */
	private TimeSpan totalTripTime;

	/**
	 * Hour fee divided by 3600; slow, wait and hour-tax seconds are all billed at this one rate.
	 */
	private float secondPrice;
	private final float FEE_INC = 0.1f;
	/**
	 * Transient, so it is null after deserialization; logger() recreates it on first use, which is
	 * why logging goes through logger() and not the field.
	 */
	private transient Logger _log = null;

	private Logger logger() {
		if (_log == null) {
			_log = Logger.getLogger("FeeCounter");
		}
		return _log;
	}

	/**
	 * Setup happens only for meter types 1, 2, 6, 7 and 8; feetableId 1 selects the "_uusi" prices
	 * where the table has positive ones.
	 */
	@SuppressWarnings("unused")
	public FeeCounter(boolean vip, int feetableId) {
		// Meter type 1 is used when the config has no meterType entry.
		MeterType = AppGlobals.Conf.optInt("meterType", 1);
		if (MeterType == 1 || MeterType == 6 || MeterType == 7 || MeterType == 8||MeterType==2) {
			this.vip = vip;
			// Multiplier 2 for vip rides, applied to the hour fee in every branch except the
			// non-"132" new-table one, and to every extra price.
			int opVip = 1;
			this.feetableTag = feetableId;
			if (vip)
				opVip = 2;
			// Day or night is fixed once here; meter 6 fee class prices, setFeeType and
			// ResolveInitialFee all read this cached value, even if the ride runs into the other
			// period.
			isDayTime = isDayTime();

			// Both baselines start at the service's running total, so the first update() bills
			// only distance covered after construction.
			distLatest = ApeLocationService.totalDistance;
			distStart = distLatest;

			travelId = AppGlobals.TPM.nextTravelId();

			startLat = ApeLocationService.latitude;
			startLon = ApeLocationService.longitude;

			// Sizes come from the fee table labels; getFares sizes its array by numFees.
			numFees = FeeTable.getFeeLabels().size();
			numExtras = FeeTable.getExtraLabels().size();
			departTime = new Date();
			endTime = departTime;
			waitTime = 0f;
			slowTime = 0f;
			hourTaxTime=0f;
			noGpsTime = 0f;
			totalTripTime=new TimeSpan();

			// Fee types count from 1; type 1 maps to feeClasses index 0 in AddDistance.
			feeType = 1;
			paused = false;

			// Starting value only; the crossover branch of update() recomputes it from the current
			// speed on every fix.
			isTimeBased = (MeterType == 1||MeterType==2);

			paidAmounts = new ArrayList<Float>();
			if (MeterType==2)
			{
				// Per-second trip price for meter 2: an "odotus" fee of 36 gives 0.01, so 1200
				// seconds of trip cost 12.
				price_in_seconds=FeeTable.getInitialFee("odotus")/3600f;
			}
			// New feetable with its own hour fee.
			if (feetableId == 1 && FeeTable.getInitialFee("odotus_uusi") > 0l) {
				// YID 132
				if(Objects.requireNonNull(AppGlobals.Comm.get("apecomm0")).getSessionInfo().YID.equals("132"))
				{
					// Example: an hour fee of 72 gives 0.02 per second, 0.04 for a vip ride.
					secondPrice = (FeeTable.getInitialFee("odotus_uusi") / 3600f * opVip);
					// Crossover speed is hour fee over distance price: 60 over 2 gives 30, and
					// update() bills time instead of distance below that speed.
					crossoverSpeed=FeeTable.getInitialFee("odotus_uusi")/FeeTable.getFee("taksa1_uusi");
					Log.wtf("feetable","using Northfield style on new feetable: [secondPrice]="+secondPrice+" [crossoverSpeed]="+crossoverSpeed);
				}else{
					secondPrice = (FeeTable.getInitialFee("odotus_uusi") / 3600f );  // "odotus_uusi" is the hour fee
					// Non-"132" new-table rides are metered by the branch of update() that does
					// not read crossover speed.
					crossoverSpeed= 0f;
				}
			} else {
				// Meter 7 starts on the "odotus1" hour fee; setFeeType later chooses "odotus1" or
				// "odotus2" by fee type for meters 2 and 7.
				if (getMeterType() == 7) {
					secondPrice = ((FeeTable.getInitialFee("odotus1")) / 3600f * opVip);
					crossoverSpeed = FeeTable.getInitialFee("odotus1")
							/ FeeTable.getFee("taksa1");
				} else {
					secondPrice = (FeeTable.getInitialFee("odotus") / 3600f * opVip);
					crossoverSpeed = FeeTable.getInitialFee("odotus")
							/ FeeTable.getFee("taksa1");
				}
			}

			feeClasses = new ArrayList<FeeClass>(numFees);
			extras = new ArrayList<Extra>(numExtras);

			List<String> tempExtras = FeeTable.getExtraLabels();
			for (int i = 0; i < numExtras; i++) {
				Extra extra = new Extra();
				extra.count = 0;
				// Objects.requireNonNull throws NullPointerException when AppGlobals.Comm returns
				// null for "apecomm0". Price keys count from 1, so extras index 0 reads "extra1"
				// or "extra1_uusi".
				if (feetableId == 1
						&& Objects.requireNonNull(AppGlobals.Comm.get("apecomm0")).getSessionInfo().YID.equals(
								"132")) {
					extra.unitPrice = FeeTable.getExtraPrice("extra" + (i + 1)
							+ "_uusi")
							* opVip;
				} else {
					extra.unitPrice = FeeTable.getExtraPrice("extra" + (i + 1))
							* opVip;
				}
				// The label list has the same order as the price keys, so each Extra's id matches
				// its price.
				extra.id = tempExtras.get(i);
				extras.add(extra);
			}

			for (int i = 0; i < numFees; i++) {
				FeeClass fc = new FeeClass();
				// new feetable prices when present
				if (feetableId == 1
						&& FeeTable.getFee("taksa" + (i + 1) + "_uusi") > 0l) {
					fc.price = FeeTable.getFee("taksa" + (i + 1) + "_uusi");
				} else if (MeterType == 6) {
					if (isDayTime) {
						fc.price = FeeTable.getFee("taksa" + (i + 1));
					} else {
						fc.price = FeeTable.getFee("taksa" + (i + 1) + "_night");
					}
				} else {
					fc.price = FeeTable.getFee("taksa" + (i + 1));
				}

				fc.count = 0;

				feeClasses.add(fc);
			}
			// SystemClock.elapsedRealtime is monotonic since boot, so wall-clock changes do not
			// alter the time charges measured from this value.
			lastEventTime = SystemClock.elapsedRealtime();
		}
		Log.wtf("FEE METER TYPE ==> ", String.valueOf(getMeterType()));
		Log.wtf("FEE CLASS ==> ", Arrays.toString(getFeeClasses()));
		Log.wtf("FEE TABLE SIZE ===> ", String.valueOf(FeeTable.getFeeLabels().size()));
	}

	/* Called when GPS location changes */
	@Override
	public void update() {
		// Each fix bills the interval since the previous callback, in milliseconds from
		// lastEventTime and in distance from distLatest, then moves both baselines forward.
		if (MeterType == 1 || MeterType == 6 || MeterType == 7 || MeterType == 8||MeterType==2) {
			// A fix ends the no-fix state that updateNoFix flagged.
			if (distanceBackupTimerActive) {
				distanceBackupTimerActive = false;
			}

			long now = SystemClock.elapsedRealtime();
			long delta = now - lastEventTime;
			// Only some branches bill distAdd, but distLatest advances at the end every time, so
			// distance skipped while waiting or slow is never billed later.
			float distAdd = ApeLocationService.totalDistance - distLatest;

			// Trip time runs on paused and contract rides as well.
			totalTripTime.addSeconds(delta/1000.0F);

			// Paused and contract rides bill nothing; their distance goes into distContractTotal,
			// which getTripDistance reports for contract rides.
			if (!paused && !isContractPrice()) {
				// After a no-fix spell, the straight-line distance from where the fix was lost to
				// here stands in for the road driven; distAdd is not billed on this step.
				if (tunnelModeEnabled) {
					tunnelModeEnabled = false;

					float lat = ApeLocationService.latitude;
					float lon = ApeLocationService.longitude;
					float dist = 0.0f;
					// Whole seconds only; a spell under one second gives 0, the float division
					// below then yields infinity or NaN, and both fail the speed test, so nothing
					// is added.
					long secs = (now - tunnelStartTimestamp) / 1000;
					dist = ApeMath.getGpsDistance(tunnelStartLat, tunnelStartLon,
							lat, lon);
					// speed=dist(km)  * 1h/(secs)
					logger().debug(
							"Tunnel: end at " + lat + " " + lon
									+ ". Secs spent in tunnel: " + secs
									+ " km: " + String.format("%.1f", dist));
					// Example: 2 distance units over 240 seconds gives 2 × 3600 / 240 = 30 per
					// hour.
					double speed = dist * 3600 / secs;
					logger().debug(
							String.format("Avg speed: %.1f km/h", speed));

					// A faster average is treated as a bad position, and none of the tunnel
					// distance is billed.
					if (speed < 150) { // less than 150 km/h or not teleporting
						// Table 1 adds the distance unless waiting and keeps the hour-tax seconds
						// that updateNoFix counted. Other tables add it only above crossover
						// speed, and then remove the tunnel seconds from waitTime, where
						// updateNoFix had put them.
						if (feetableTag == 1) {
							if(!isWaiting)AddDistance(feeType, dist);
						} else {
							if (speed > crossoverSpeed && !isWaiting) {
								logger().debug(
										String.format(
												"APPLYING tunnel kilometers from waitTime: %.1f",
												waitTime));
								waitTime -= secs;
								AddDistance(feeType, dist);
							}
						}
					}
					logger().debug(
							"You driving "
									+ String.format(" %.1f km/h", speed)
									+ " through tunnel eh?? Don't think so, not adding any distance!");
				} else if (feetableTag == 1
						&& !Objects.requireNonNull(AppGlobals.Comm.get("apecomm0")).getSessionInfo().YID.equals(
								"132")) {
					// New feetable: distance is added unless waiting, time always accumulates.
					if(!isWaiting)AddDistance(feeType, distAdd);
					// Waiting seconds land here too; waitTime is not touched on this branch.
					hourTaxTime += delta * 0.001f;
				} else {
					// With crossover 30, a speed of 20 bills the interval as slowTime and a speed
					// of 40 bills distAdd to the current fee class.
					isTimeBased = ApeLocationService.currentSpeed < crossoverSpeed;
					// Waiting overrides speed: the seconds go to waitTime and the distance is
					// dropped.
					if (isWaiting) {
						waitTime += delta * 0.001f;
					} else {
						if (isTimeBased) {
							slowTime += delta * 0.001f; // accumulate (in seconds)
						} else {
							AddDistance(feeType, distAdd);
						}
					}
				}
			} else {
				distContractTotal += distAdd;
			}  // END IF [paused];

			// Both baselines advance on every fix, paused or not, so a pause leaves no backlog of
			// time or distance to bill.
			lastEventTime = now;
			distLatest = ApeLocationService.totalDistance;
		}
	}

	/** Called when there is no GPS fix */
	public void updateNoFix() {
		// Without a fix the interval is billed as time: hour-tax seconds on table 1 and wait
		// seconds elsewhere. It is always counted in noGpsTime.
		if (MeterType == 1 || MeterType == 6 || MeterType == 7 || MeterType == 8||MeterType==2) {
			long now = SystemClock.elapsedRealtime();
			long delta = now - lastEventTime;

			totalTripTime.addSeconds(delta/1000.0F);

			if (!paused) {
				if (!distanceBackupTimerActive) {
					distanceBackupTimerActive = true;
				}

				// Add the elapsed time as per feetable.
				if (!isContractPrice()) {
					if (feetableTag == 1) {  // Compare updateNoFix with if-else in update()
						hourTaxTime += delta * 0.001f;
					}
					else {
						waitTime += delta * 0.001f;
					}
				}

				// Counted even on contract rides, which bill no time.
				noGpsTime += delta * 0.001f;
				// Sliding window (with time travel ;)
				lastEventTime = SystemClock.elapsedRealtime();

				// Tunnel mode starts only on the first call of a no-fix spell, from the last known
				// position; a zero latitude or longitude counts as no position and leaves it off.
				if (!tunnelModeEnabled &&
						(ApeLocationService.latitude != 0 && ApeLocationService.longitude != 0))
				{
					tunnelModeEnabled = true;
					tunnelStartTimestamp = lastEventTime;
					tunnelStartLat = ApeLocationService.latitude;
					tunnelStartLon = ApeLocationService.longitude;

					logger().warn("Tunnel: started at " + tunnelStartLat + " " + tunnelStartLon);
				}
			} // END IF [paused]

			// Resets the baseline to the time taken at the start of this call, so the next
			// callback's interval is measured from it.
			lastEventTime = now;
		}
	}



	public String getActiveOrder() {
		return orderID;
	}

	public void setActiveOrder(String o) {
		orderID = o;
	}

	public float getTaxPercent() {
		return taxPercent;
	}

	/**
	 * Turns a percent into a multiplier: 24 gives 1.24.
	 */
	private void setTaxPercent(float val) {
		taxPercent = val / 100 + 1.0f;
	}

	/**
	 * Reads the classpath resource res/raw/holidays.txt, one "yyyy-MM-dd" date per line, and
	 * decides by meter type whether now is daytime. A listed date counts as Sunday and the day
	 * before one as Saturday. Meter types other than 1, 2, 6, 7 and 8 always count as day.
	 */
	public boolean isDayTime() {
		if (MeterType == 1) {
			InputStream inputStream = this.getClass().getClassLoader().getResourceAsStream("res/raw/holidays.txt");
			BufferedReader r = new BufferedReader(new InputStreamReader(inputStream));
			StringBuilder total = new StringBuilder();
			try {
				// On IOException the lines read so far are still used.
				for (String line; (line = r.readLine()) != null; ) {
					total.append(line).append("\n");
				}
			} catch (IOException e) {
				e.printStackTrace();
			}
			String stringContent = total.toString();
			String[] weekDay = stringContent.split("\n");

			SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd");

			Date now = new Date();
			Calendar cal = Calendar.getInstance();
			cal.setTime(now);
			boolean daytime = false;
			int day = cal.get(Calendar.DAY_OF_WEEK);
			// Dates are compared as "yyyy-MM-dd" strings in the default time zone.
			if (Arrays.asList(weekDay).contains(sdf.format(cal.getTime()))) {
				day = 1;
				//sunday
			} else {
				// Tomorrow is checked by moving cal one day ahead; on a match cal stays there,
				// which leaves HOUR_OF_DAY unchanged.
				cal.add(Calendar.DATE, 1);
				if (Arrays.asList(weekDay).contains(sdf.format(cal.getTime()))) {
					day = 7;
					//saturday
				} else {
					cal.add(Calendar.DATE, -1); //that's alright put today back as it was
				}
			}

			// Sundays and holidays are never daytime
			switch (day) {
				case Calendar.MONDAY:
				case Calendar.TUESDAY:
				case Calendar.WEDNESDAY:
				case Calendar.THURSDAY:
				case Calendar.FRIDAY:
					// Hours 6 through 19 are day, so Friday 19:45 is day and 20:00 is night;
					// Saturdays run 6 through 15.
					if (cal.get(Calendar.HOUR_OF_DAY) <= 19 && cal.get(Calendar.HOUR_OF_DAY) >= 6)
						daytime = true;
					break;
				case Calendar.SATURDAY:
					if (cal.get(Calendar.HOUR_OF_DAY) <= 15 && cal.get(Calendar.HOUR_OF_DAY) >= 6)
						daytime = true;
					break;
			}
			return daytime;
		}
		else if (MeterType==6) {
				InputStream inputStream = this.getClass().getClassLoader().getResourceAsStream("res/raw/holidays.txt");
				BufferedReader r = new BufferedReader(new InputStreamReader(inputStream));
				StringBuilder total = new StringBuilder();
				try {
					for (String line; (line = r.readLine()) != null; ) {
						total.append(line).append("\n");
					}
				} catch (IOException e) {
					e.printStackTrace();
				}
				String stringContent = total.toString();
				String[] weekDay = stringContent.split("\n");

				SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd");

				Date now = new Date();
				Calendar cal = Calendar.getInstance();
				cal.setTime(now);
				boolean daytime = false;
				int day = cal.get(Calendar.DAY_OF_WEEK);
				if (Arrays.asList(weekDay).contains(sdf.format(cal.getTime()))) {
					day = 1;
					//sunday
				} else {
					cal.add(Calendar.DATE, 1);
					if (Arrays.asList(weekDay).contains(sdf.format(cal.getTime()))) {
						day = 7;
						//saturday
					} else {
						cal.add(Calendar.DATE, -1); //that's alright put today back as it was
					}
				}

				// Weekends and holidays are never daytime
				switch (day) {
					case Calendar.MONDAY:
					case Calendar.TUESDAY:
					case Calendar.WEDNESDAY:
					case Calendar.THURSDAY:
					case Calendar.FRIDAY:
						// Meter 6 has weekday day hours only; Saturdays, Sundays and holidays are
						// night all day.
						if (cal.get(Calendar.HOUR_OF_DAY) < 20 && cal.get(Calendar.HOUR_OF_DAY) >= 6)
							daytime = true;
						break;
				}
				return daytime;
			}
		else if(MeterType==7){
			InputStream inputStream = this.getClass().getClassLoader().getResourceAsStream("res/raw/holidays.txt");
			BufferedReader r = new BufferedReader(new InputStreamReader(inputStream));
			StringBuilder total = new StringBuilder();
			try {
				for (String line; (line = r.readLine()) != null; ) {
					total.append(line).append("\n");
				}
			} catch (IOException e) {
				e.printStackTrace();
			}
			String stringContent = total.toString();
			String[] weekDay = stringContent.split("\n");

			SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd");

			Date now = new Date();
			Calendar cal = Calendar.getInstance();
			cal.setTime(now);
			boolean daytime = false;
			int day = cal.get(Calendar.DAY_OF_WEEK);
			if (Arrays.asList(weekDay).contains(sdf.format(cal.getTime()))) {
				day = 1;
				//sunday
			} else {
				cal.add(Calendar.DATE, 1);
				if (Arrays.asList(weekDay).contains(sdf.format(cal.getTime()))) {
					day = 7;
					//saturday
				} else {
					cal.add(Calendar.DATE, -1); //that's alright put today back as it was
				}
			}
			// Sundays and holidays are never daytime
			switch (day) {
				case Calendar.MONDAY:
				case Calendar.TUESDAY:
				case Calendar.WEDNESDAY:
				case Calendar.THURSDAY:
				case Calendar.FRIDAY:
					if (cal.get(Calendar.HOUR_OF_DAY) < 20 && cal.get(Calendar.HOUR_OF_DAY) >= 6)
						daytime = true;
				    break;
				case Calendar.SATURDAY:
					// Saturday day hours end at 16:00, one hour before the weekday cutoff's
					// Saturday counterpart on meter 8.
					if (cal.get(Calendar.HOUR_OF_DAY) < 16 && cal.get(Calendar.HOUR_OF_DAY) >= 6)
						daytime = true;
					break;
			}
			return daytime;
		}
		else if(MeterType==8){
			InputStream inputStream = this.getClass().getClassLoader().getResourceAsStream("res/raw/holidays.txt");
			BufferedReader r = new BufferedReader(new InputStreamReader(inputStream));
			StringBuilder total = new StringBuilder();
			try {
				for (String line; (line = r.readLine()) != null; ) {
					total.append(line).append("\n");
				}
			} catch (IOException e) {
				e.printStackTrace();
			}
			String stringContent = total.toString();
			String[] weekDay = stringContent.split("\n");

			SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd");

			Date now = new Date();
			Calendar cal = Calendar.getInstance();
			cal.setTime(now);
			boolean daytime = false;
			int day = cal.get(Calendar.DAY_OF_WEEK);
			if (Arrays.asList(weekDay).contains(sdf.format(cal.getTime()))) {
				day = 1;
				//sunday
			} else {
				cal.add(Calendar.DATE, 1);
				if (Arrays.asList(weekDay).contains(sdf.format(cal.getTime()))) {
					day = 7;
					//saturday
				} else {
					cal.add(Calendar.DATE, -1); //that's alright put today back as it was
				}
			}
			switch (day) {
				case Calendar.MONDAY:
				case Calendar.TUESDAY:
				case Calendar.WEDNESDAY:
				case Calendar.THURSDAY:
				case Calendar.FRIDAY:
					if (cal.get(Calendar.HOUR_OF_DAY) < 20 && cal.get(Calendar.HOUR_OF_DAY) >= 6)
						daytime = true;
				    break;
				case Calendar.SATURDAY:
				// Meter 8 treats Sundays and holidays like Saturdays: day from 06:00 until 16:00.
				case Calendar.SUNDAY:
					if (cal.get(Calendar.HOUR_OF_DAY) < 16 && cal.get(Calendar.HOUR_OF_DAY) >= 6)
						daytime = true;
					break;
			}
			return daytime;
		}
		else if(MeterType==2){
			InputStream inputStream = this.getClass().getClassLoader().getResourceAsStream("res/raw/holidays.txt");
			BufferedReader r = new BufferedReader(new InputStreamReader(inputStream));
			StringBuilder total = new StringBuilder();
			try {
				for (String line; (line = r.readLine()) != null; ) {
					total.append(line).append("\n");
				}
			} catch (IOException e) {
				e.printStackTrace();
			}
			String stringContent = total.toString();
			String[] weekDay = stringContent.split("\n");

			SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd");

			Date now = new Date();
			Calendar cal = Calendar.getInstance();
			cal.setTime(now);
			boolean daytime = false;
			int day = cal.get(Calendar.DAY_OF_WEEK);
			if (Arrays.asList(weekDay).contains(sdf.format(cal.getTime()))) {
				day = 1;
				//sunday
			} else {
				cal.add(Calendar.DATE, 1);
				if (Arrays.asList(weekDay).contains(sdf.format(cal.getTime()))) {
					day = 7;
					//saturday
				} else {
					cal.add(Calendar.DATE, -1); //that's alright put today back as it was
				}
			}
			// Meter 2 has the same 07:00 to 18:00 day on every day, so the holiday list does not
			// change its result.
			switch (day) {
				case Calendar.MONDAY:
				case Calendar.TUESDAY:
				case Calendar.WEDNESDAY:
				case Calendar.THURSDAY:
				case Calendar.FRIDAY:
				case Calendar.SATURDAY:
					if (cal.get(Calendar.HOUR_OF_DAY) < 18 && cal.get(Calendar.HOUR_OF_DAY) >= 7)
						daytime = true;
				    break;
				case Calendar.SUNDAY:
					if (cal.get(Calendar.HOUR_OF_DAY) < 18 && cal.get(Calendar.HOUR_OF_DAY) >= 7)
						daytime = true;
					break;
			}
			return daytime;
		}
		return true;
	}

	/**
	 * Adds distance to the fee class of a fee type counted from 1. Meter 6 folds night types 5 to
	 * 8 back onto classes 1 to 4, because setFeeType stores night types as 5 to 8 while those
	 * classes already hold night prices.
	 */
	public void AddDistance(int index, float distance) {
		if (MeterType == 1 || MeterType == 7 || MeterType == 8||MeterType==2) {
			FeeClass fc = feeClasses.get(index - 1);
			// fc is the list's own object; the set call stores the same reference back.
			fc.count += distance;
			feeClasses.set(index - 1, fc);
		}
		if (MeterType == 6) {
			if (index == 5) {
				index = 1;
			} else if (index == 6) {
				index = 2;
			} else if (index == 7) {
				index = 3;
			} else if (index == 8) {
				index = 4;
			}
			FeeClass fc = feeClasses.get(index - 1);
			fc.count += distance;
			feeClasses.set(index - 1, fc);
		}
	}

	/**
	 * Adds seconds as minutes to a fee class count, so 90 seconds adds 1.5; fee type 0 goes to the
	 * first class. These minutes are also summed by getTripDistance and priced at the class price.
	 */
	public void AddSeconds(int index, float sec) {
		index = index - 1;
		if (index == -1) {
			index = 0;
		}
		FeeClass fc = feeClasses.get(index);
		fc.count += sec / 60f;
		feeClasses.set(index, fc);
	}

	/**
	 * Each extra is capped at 5 units; the count after the call is returned, unchanged at the cap.
	 */
	public int AddExtra(int index) {
		Extra e = extras.get(index);
		if (e.count < 5) {
			e.count++;
			extras.set(index, e);
		}
		return extras.get(index).count;
	}

	/**
	 * The count never goes below 0.
	 */
	public int SubstractExtra(int index) {
		Extra e = extras.get(index);
		if (e.count > 0) {
			e.count--;
			extras.set(index, e);
		}
		return extras.get(index).count;
	}

	/**
	 * Re-bases a price that holds the Alv1 rate. Increased-rate rides divide it out and apply
	 * Alv2, zero-rate rides only divide it out, and contract or default-rate rides pass through.
	 * With rates 10 and 24: 11 / 1.10 = 10, then × 1.24 = 12.4.
	 */
	private float ConvertTaxpercent(float priceIn) {
		float tax1 = Alv.getAlv1().floatValue() / 100 + 1.0f;
		float tax2 = Alv.getAlv2().floatValue() / 100 + 1.0f;

		if (getIncreasedTaxPercent() && !isContractPrice) {

			priceIn = priceIn / tax1;
			priceIn = priceIn * tax2;
		} else if (isZeroTaxPercentRide() && !isContractPrice) {
			priceIn = priceIn / tax1;
		} else if (isZeroTaxPercentRide() && !isContractPrice && getIncreasedTaxPercent()){
			priceIn = priceIn / tax2;
		}
		return priceIn;
	}


	/**
	 * Non-static inner class, so serializing one also serializes its enclosing FeeCounter. Totals
	 * use count × unitPrice with no tax re-basing.
	 */
	public class Extra implements Serializable {
		public float unitPrice;

		public int count;
		public String id;
	}

	/**
	 * Built by getFares; price is count × class price after tax re-basing.
	 */
	public class FarePart implements Serializable {
		public float distance;
		public  float price;
	}

	/**
	 * count holds distance from AddDistance and minutes from AddSeconds; price is per unit of
	 * count.
	 */
	public class FeeClass implements Serializable {
		public float price;
		public float count;
	}

	/**
	 * Index i holds fee type i + 1.
	 */
	private List<FeeClass> feeClasses;

	/** selectable extras */
	private List<Extra> extras;

	private ID travelId;
	private boolean paused, isWaiting, isTimeBased;
	private boolean increasedTaxPercent;
	private boolean isZeroTaxPercent;
	private boolean isContractPrice;
	private boolean useDMode;
	private boolean priceEdited;
	/**
	 * Set by ResolveInitialFee; it is also the base above which RoundFareIncrementAmount rounds.
	 */
	private float initialPrice;
	private float sumOflatestPayment;
	private float sumOflatestPaymentWithoutDiscount;
	private float latestPayment, cash;
	private float taxPercent = Alv.getAlv1().floatValue();
	private float discount;
	/**
	 * Read in split mode by getAmountToPay and getAmountToPayWithoutDiscount; a value under 0.05
	 * sends them to the head of sharedAmounts.
	 */
	private float amountToPay;
	private float amountToReturn;
	/**
	 * 1 means no split; above 1 the head of sharedAmounts is the next share due.
	 */
	private int numberOfShares = 1;
	private float contractAmount;
	private int MeterType;
	private String brief = "";
	private List<Float> paidAmounts;
	private LinkedList<Float> sharedAmounts;

	/** total distance readings of the location service */
	private float distStart, distLatest;
	/**
	 * Distance collected while paused or on a contract price.
	 */
	private float distContractTotal;
	private float crossoverSpeed;
	private int feeType;
	private Date departTime, endTime;
	private float startLat, startLon;
	private String endAddr;
	private float endLat, endLon;
	/**
	 * SystemClock.elapsedRealtime milliseconds of the last callback or reset.
	 */
	private long lastEventTime;
	private boolean isDayTime;
	private Timer distanceBackupTimer;
	/**
	 * True from the first no-fix callback until the next fix.
	 */
	private boolean distanceBackupTimerActive = false;

	private String orderID = null;

	private boolean tunnelModeEnabled = false;
	private long tunnelStartTimestamp = 0;
	private float tunnelStartLat = 0, tunnelStartLon = 0;

	private boolean mobilePaymentUsed = false;

	private int numFees;
	private int numExtras;

	/**
	 * 1 selects the new-table rules in update, updateNoFix, setFeeType and ResolveInitialFee.
	 */
	private int feetableTag = 0;

	private float price_in_seconds = 0;
	private boolean vip = false;
	private float totalTripDistance = 0;

	@Override
	public String toString() {
		// String.format uses the default locale, so the decimal separator may be a comma.
		return String.format("%.2f", getAmountRemaining());
	}

	/**
	 * Moves the interval baseline to now, so time before the next callback is not billed.
	 */
	public void resetLastEventTime() {
		lastEventTime = SystemClock.elapsedRealtime();
	}

	public boolean isTimeBased() {
		return isTimeBased;
	}

	/**
	 * The array is new but holds the same Extra objects, so changes to them reach the counter.
	 */
	public Extra[] getExtras() {

		Extra[] et = extras.toArray(new Extra[extras.size()]);
		if (getIncreasedTaxPercent()) {
			for (int i = 0; i < et.length; i++) {
				et[i].unitPrice = et[i].unitPrice;
			}
		}
		return et;
	}

	/** returns seconds spent without a GPS fix */
	public float getSecondsWithoutGPS() {
		return noGpsTime;
	}

	public float getSecondsWait() {
		return waitTime;
	}

	public float getSecondsSlow() {
		return slowTime;
	}

	public float getSecondsHourTax()  {
		return hourTaxTime;
	}

	/**
	 * Adds the seconds to both counters, so they are billed as wait time whatever the table.
	 */
	public void addSecondsWithoutGPS(float s) {
		noGpsTime += s;
		waitTime += s;
	}

	/**
	 * Exactly one tax mode holds at a time; the default clears both flags, so ConvertTaxpercent
	 * passes prices through.
	 */
	public void setDefaultTaxPercent() {
		increasedTaxPercent = false;
		isZeroTaxPercent = false;
		taxPercent = Alv.getAlv1().floatValue();
	}

	public void setOtherTaxPercent() {
		increasedTaxPercent = true;
		isZeroTaxPercent = false;
		taxPercent = Alv.getAlv2().floatValue();
	}

	public void setZeroTaxPercent() {
		increasedTaxPercent = false;
		isZeroTaxPercent = true;
		taxPercent = Alv.getAlv0().floatValue();
	}


	public boolean isPaused() {
		return paused;
	}

	public void setPaused(boolean paused) {
		this.paused = paused;
	}

	public float getDiscount() {
		return discount;
	}

	/**
	 * Accepts a fraction from 0 to 1, where 0.2 takes 20 % off; other values are ignored. It also
	 * cancels any split, whose shares came from the old total.
	 */
	public void setDiscount(float discount) {
		if (discount <=1 && discount >= 0) {
			this.discount = discount;
			this.sharedAmounts = new LinkedList<Float>();
			numberOfShares = 1;
		}
	}

	public int getFeeType() {
		return feeType;
	}

	/**
	 * Switches the fee class that later distance is billed to and, except on table 1 for meters 1,
	 * 6 and 8, recomputes crossover speed.
	 */
	public void setFeeType(int tariffFullType) {
		Log.wtf("Fee", "feetype"+tariffFullType);
		if (MeterType == 1 || MeterType == 6 || MeterType == 7 || MeterType == 8||MeterType==2) {
			this.feeType = tariffFullType;
			if (MeterType == 1 || MeterType == 6 || MeterType == 8) {
				// new feetable, hourFee and crossoverSpeed are always same, regardless of feeType.
				if (feetableTag != 1) {

					if (MeterType == 6) {
						if (isDayTime)
							crossoverSpeed = FeeTable.getInitialFee("odotus") / FeeTable.getFee("taksa" + feeType);
						else {
							// At night types 1, 2 and 3 become 5, 6 and 7, and any other type
							// becomes 8. Night type 2 is stored as 6, AddDistance folds it back to
							// class 2, and crossover is read from "taksa2_night".
							int day_night_fee_type = 0;
							if (feeType == 1) {
								day_night_fee_type = 5;
							} else if (feeType == 2) {
								day_night_fee_type = 6;
							} else if (feeType == 3) {
								day_night_fee_type = 7;
							} else {
								day_night_fee_type = 8;
							}
							feeType = day_night_fee_type;
							Log.wtf("Fee", "feetype"+feeType);
							crossoverSpeed = FeeTable.getInitialFee("odotus") / FeeTable.getFee("taksa" + tariffFullType+"_night");
						}
					} else
						crossoverSpeed = FeeTable.getInitialFee("odotus") / FeeTable.getFee("taksa" + feeType);
				}
			} else {
				// fee types up to 4 use the first hour fee, the rest the second one.
				float hourFee1 = FeeTable.getInitialFee("odotus1");
				// Meters 2 and 7 land here: types 1 to 4 use "odotus1", higher types "odotus2";
				// type 5 gives odotus2 / taksa5.
				float hourFee2 = FeeTable.getInitialFee("odotus2");

				if (feeType <= 4) {
					// crossover speed is where the hour fee equals the distance fee
					crossoverSpeed = hourFee1 / FeeTable.getFee("taksa" + feeType);
				} else {
					crossoverSpeed = hourFee2 / FeeTable.getFee("taksa" + feeType);
				}
				// secondPrice follows the same hour fee, so 48 per hour gives about 0.0133 per
				// second.
				secondPrice = ((feeType <= 4 ? FeeTable.getInitialFee("odotus1") : FeeTable.getInitialFee("odotus2")) / 3600f);
			}
			// The initial fee follows the fee type only until 1 unit of trip distance has accrued;
			// later changes keep it. It is resolved from the fee type as passed, before the night
			// mapping. initialPrice stays 0 until the first call. The wait entry (set waiting
			// first, type one past the fee classes) is no fee class and keeps the fee.
			if (getTripDistance() < 1f && !isWaiting)
				ResolveInitialFee(tariffFullType);
		}
	}

	/**
	 * Tag 1 with both "_uusi" base fees positive takes one by day or night, with no multiplier.
	 * Otherwise a "perus" fee is scaled by a multiplier chosen by the config's initialFeeType and
	 * by vip.
	 */
	private void ResolveInitialFee(int feeType) {
		int initialFeeMultiplier = 0;
		// A missing entry or a JSON error leaves the multiplier at 1.
		if (AppGlobals.Conf.has("initialFeeType")) {
			try {
				initialFeeMultiplier = AppGlobals.Conf.getInt("initialFeeType");
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}

		if (feetableTag == 1 && (FeeTable.getInitialFee("perus1_uusi") > 0l && FeeTable.getInitialFee("perus2_uusi") > 0l)) {
			if (isDayTime) {
				initialPrice = (FeeTable.getInitialFee("perus1_uusi"));
			} else {
				initialPrice = (FeeTable.getInitialFee("perus2_uusi"));
			}
		} else {
			// multiplier of the initial fee by fee type group
			if (initialFeeMultiplier != 0) {
				// Mode 1 gives 1 for types 1 to 4 and 2 for 5 to 8. Mode 2 gives 1, 1, 2, 2, 3 for
				// types 1 to 5. Mode 3 gives 1 for types 1 to 4, 2 for 5 and 6, and 3 for 7 and 8.
				// Any other value gives 1.
				if (initialFeeMultiplier == 1) {
					initialFeeMultiplier = 1 + Math.max(feeType - 1, 0) / 4;
				} else if (initialFeeMultiplier == 2) {
					initialFeeMultiplier = 1 + Math.max(feeType - 1, 0) / 2;
				} else if (initialFeeMultiplier == 3) {
					initialFeeMultiplier = 1 + Math.max(feeType - 3, 0) / 2;
				} else {
					initialFeeMultiplier = 1;
				}
			} else {
				initialFeeMultiplier = 1;
			}

			if (vip)
				initialFeeMultiplier *= 2;
			if (MeterType != 7) {
				if (isDayTime) {
					initialPrice = FeeTable.getInitialFee("perus1") * initialFeeMultiplier;
				} else {
					initialPrice = FeeTable.getInitialFee("perus2") * initialFeeMultiplier;
				}
			} else {
				if (isDayTime) {
					// Meter 7 takes the "perus3" or "perus4" fee for types above 4.
					initialPrice = FeeTable.getInitialFee(feeType <= 4 ? "perus1" : "perus3") * initialFeeMultiplier;
				} else {
					initialPrice = FeeTable.getInitialFee(feeType <= 4 ? "perus2" : "perus4") * initialFeeMultiplier;
				}
			}
		}
	}

	public FeeClass[] getFeeClasses() {

		// The array holds the live FeeClass objects.
		return feeClasses.toArray(new FeeClass[feeClasses.size()]);
	}

	public Date getDepartTime() {
		return departTime;
	}

	public void setDepartTime(Date departTime) {
		this.departTime = departTime;
	}

	public Date getEndTime() {
		return endTime;
	}

	public void setEndTime(Date endTime) {
		this.endTime = endTime;
	}

	public float getCrossoverSpeed() {
		return crossoverSpeed;
	}

	/** returns distance and price per fare class */
	public FarePart[] getFares() {
		// The array length is numFees; a slot past feeClasses.size() would stay null.
		FarePart[] fcarr = new FarePart[numFees];
		for (int i = 0; i < feeClasses.size(); i++) {
			FarePart p = new FarePart();
			p.distance = feeClasses.get(i).count;
			p.price = ConvertTaxpercent(feeClasses.get(i).price * feeClasses.get(i).count);
			fcarr[i] = p;
		}
		return fcarr;
	}


	/**
	 * Metering stops because update() bills nothing while paused. Any exception is swallowed,
	 * keeping the fields set before it.
	 */
	public void Stop() {
		try {
			paused = true;
			endTime = new Date();
			endLat = ApeLocationService.latitude;
			endLon = ApeLocationService.longitude;
		} catch (Exception e) {
		}
	}

	/**
	 * No baseline reset is needed, because the callbacks advance lastEventTime even while paused.
	 */
	public void Start() {
		paused = false;
	}

	// ========= SUM METHODS ===================
	public float getInitialPrice() {
		// 0 on contract rides.
		return ConvertTaxpercent(getPrivateInitialPrice());
	}

	/** returns sum of fares of all fee classes */
	public float getTotalFarePart() {
		return ConvertTaxpercent(getPrivateTotalFarePart());
	}

	public float getContractAmount() {
		return this.contractAmount;
	}

	public void setContractAmount(float f) {
		this.contractAmount = f;
	}

	public float getTotalWithoutExtras() {
		// Rounds before tax re-basing, whereas getPrivateTotalSum re-bases each part and then
		// rounds.
		return ConvertTaxpercent(RoundFareIncrementAmount(getPrivateTotalWithoutExtras()));
	}

	public float RoundFareIncrementAmount(float priceIn) {
		// Rounds only the part above initialPrice down to a 0.1 step, so the initial fee itself is
		// never cut. The 0.001 keeps a value such as 12.3, stored as 12.2999, from losing a step.
		// The step is FEE_INC (0.1f) widened to double, and the division is done in double.
		// Example: initialPrice 5.9 and priceIn 12.37 give floor(64.71) = 64, so the result is
		// 6.4 + 5.9 = 12.3. A priceIn below initialPrice floors to a negative step and returns
		// less than initialPrice.
		return (float) (Math.floor((priceIn - initialPrice +0.001f) / (double) FEE_INC) * FEE_INC) + initialPrice;
	}

	public float getTotalSum() {
		return getPrivateTotalSum();
	}
	/**
	 * A metered ride sums the re-based initial fee, raw extras, re-based fares and slow, wait and
	 * hour-tax charges; meter 2 adds the per-minute charge. It then applies the discount and
	 * rounds. Example: 20 with discount 0.1 is 18, and with initialPrice 5.9 this rounds to 18.0.
	 */
	public float getPrivateTotalSum() {
		float discountedAmount;
		float priceOut;
		// Local; shadows the amountToPay field and holds only the hour-tax or per-minute part.
		float amountToPay = 0;

		// An edited price also takes contractAmount, discounted and unrounded.
		if (!isContractPrice && !priceEdited) {
			if (MeterType != 2) {

				priceOut = ConvertTaxpercent(initialPrice) + getPrivateTotalExtras();
				priceOut = priceOut + ConvertTaxpercent(getPrivateTotalFarePart()) + ConvertTaxpercent(getPrivatePriceSlow()) + ConvertTaxpercent(getPrivatePriceWait());
				amountToPay = ConvertTaxpercent(getPrivatePriceHourTax());

				priceOut += amountToPay;
				priceOut = priceOut * (1 - discount);
				discountedAmount = priceOut;
				discountedAmount = RoundFareIncrementAmount(discountedAmount);
			} else {
				priceOut = ConvertTaxpercent(initialPrice) + getPrivateTotalExtras();
				priceOut = priceOut + ConvertTaxpercent(getPrivateTotalFarePart()) + ConvertTaxpercent(getPrivatePriceSlow()) + ConvertTaxpercent(getPrivatePriceWait())+ConvertTaxpercent(getPrivatePriceHourTax());
				amountToPay = ConvertTaxpercent(getPrivatePricePerMinute());

				priceOut += amountToPay;
				priceOut = priceOut * (1 - discount);
				discountedAmount = priceOut;
				discountedAmount = RoundFareIncrementAmount(discountedAmount);
			}
		} else {
			discountedAmount = getContractAmount() * (1 - discount);
		}

		return discountedAmount;
	}
	/**
	 * Example: 1200 trip seconds × 0.01 = 12; price_in_seconds is 0 unless the meter type is 2.
	 */
	public float getPrivatePricePerMinute(){
		if (isContractPrice)return  0.0F;
		else return totalTripTime.TotalSeconds() * price_in_seconds;
	}


	/**
	 * Same parts as getPrivateTotalSum without the per-minute charge or rounding; priceEdited is
	 * not checked.
	 */
	public float getTotalSumNoRounding() {
		float priceOut;

		if (isContractPrice) {
			priceOut = getContractAmount();
			priceOut = priceOut * (1 - discount);
		} else {
			priceOut = ConvertTaxpercent(initialPrice) + getPrivateTotalExtras();
			priceOut = priceOut + ConvertTaxpercent(getPrivateTotalFarePart()) + ConvertTaxpercent(getPrivatePriceSlow()) + ConvertTaxpercent(getPrivatePriceWait())+ConvertTaxpercent(getPrivatePriceHourTax());
			priceOut = priceOut * (1 - discount);
		}
		return priceOut;
	}

	public float getTotalSumWithoutTax() {
		// taxPercent holds the percent itself, e.g. 10, so the divisor is 1.10.
		return getTotalSum() / (taxPercent / 100 + 1.0f);
	}

	/**
	 * Contract rides return contractAmount with no discount; priceEdited is not checked.
	 */
	public float getTotalSumWithoutDiscount() {
		float priceOut;

		priceOut = ConvertTaxpercent(initialPrice) + getPrivateTotalExtras();
		priceOut = priceOut + ConvertTaxpercent(getPrivateTotalFarePart()) + ConvertTaxpercent(getPrivatePriceSlow()) + ConvertTaxpercent(getPrivatePriceWait())+ConvertTaxpercent(getPrivatePriceHourTax());
		// The per-minute charge is 0 for every meter but type 2, as in getPrivateTotalSum.
		priceOut += ConvertTaxpercent(getPrivatePricePerMinute());

		if (isContractPrice)
			priceOut = getContractAmount();
		return priceOut;
	}

	/** calculates discount amount based on totalSum */
	public float getDiscountAmount() {
		// With discount 0.1 on 20 this gives 18.0 − 20 = −2.0; rounding in getTotalSum is also in
		// the result.
		return getTotalSum() - getTotalSumWithoutDiscount();
	}

	/** total sum of all payments made */
	public float getAmountPaid() {
		float	amt=0f;
		for (int i = 0; i < paidAmounts.size(); i++) {
			amt += paidAmounts.get(i);
		}
		return amt;
	}

	public float getAmountRemaining() {
		return getTotalSum() - getAmountPaid();
	}

	/**
	 * Without a split this is the remainder; with one it is amountToPay if at least 0.05, else the
	 * head share.
	 */
	public float getAmountToPay() {
		if (this.numberOfShares == 1) {
			return getTotalSum() - getAmountPaid();
		} else {
			if (amountToPay >= 0.05f) {
				return amountToPay;
			} else {
				return sharedAmounts.getFirst();
			}

		}
	}

	public void setAmountToPay(float amount) {
		// Puts one custom amount before the split's shares and counts it as an extra share.
		// Without a split the list holds the custom amount alone.
		if (this.numberOfShares == 1)
			this.sharedAmounts = new LinkedList<Float>();
		this.sharedAmounts.addFirst(amount);
		this.numberOfShares++;
	}

	/**
	 * Same choice as getAmountToPay, but the unsplit case starts from the undiscounted total.
	 */
	public  float getAmountToPayWithoutDiscount() {
		if (this.numberOfShares == 1) {
			return getTotalSumWithoutDiscount() - getAmountPaid();
		} else {
			if (amountToPay >= 0.05f) {
				return amountToPay;
			} else {
				return sharedAmounts.getFirst();
			}

		}
	}

	public float getSumOfLatestPayment() {
		return sumOflatestPayment;
	}

	public float getSumOfLatestPaymentWithoutDiscount() {
		return sumOflatestPaymentWithoutDiscount;
	}

	public int getNumberOfSharesPayment() {
		return this.numberOfShares;
	}

	/**
	 * Splits the remainder as it is now into equal shares, so 30 over 3 gives three shares of 10;
	 * later changes to the total do not update them.
	 */
	public void setNumberOfSharesPayment(int numberOfShares) {
		this.numberOfShares = numberOfShares;
		this.sharedAmounts = new LinkedList<Float>();
		for (int i = 0; i < numberOfShares; i++) {
			sharedAmounts.addFirst(getAmountRemaining() / numberOfShares);
		}
	}

	/**
	 * Records one payment against the amount due now. Cash above it is capped and the surplus goes
	 * to amountToReturn; lower cash is recorded whole. Due 12.3 with cash 20 records 12.3 and
	 * returns 7.7; cash 10 records 10 and returns 0.
	 */
	public void Pay(float amountCash) {

		cash = amountCash;

		sumOflatestPayment = getAmountToPay();
		if (discount < 1) {
			// Scales back up to the undiscounted amount: 18 due at discount 0.1 gives 18 / 0.9 =
			// 20.
			sumOflatestPaymentWithoutDiscount = getAmountToPay() / (1 - discount);
		} else {
			sumOflatestPaymentWithoutDiscount = getAmountToPayWithoutDiscount();
		}
		if (getAmountToPay() < amountCash) {
			paidAmounts.add(getAmountToPay());
			amountToReturn = amountCash - sumOflatestPayment;
			latestPayment = sumOflatestPayment;
		} else {
			paidAmounts.add(amountCash);
			amountToPay=0;
			amountToReturn = amountToPay;
			latestPayment = amountCash;
		}

		// Each payment uses up one share, short or not; at 1 share the remainder is due again.
		if (numberOfShares > 1) {
			numberOfShares = numberOfShares - 1;
			this.sharedAmounts.removeFirst();
		}
	}

	public float getStartLat() {
		return startLat;
	}

	public float getStartLon() {
		return startLon;
	}

	public float getEndLat() {
		return endLat;
	}

	public float getEndLon() {
		return endLon;
	}

	/**
	 * Contract rides report distContractTotal; others sum the fee class counts, including minutes
	 * from AddSeconds. setFeeType compares this value with 1.
	 */
	public float getTripDistance() {

		float distance = 0f;
		if (isContractPrice) {
			distance = distContractTotal;
		} else {
			for (FeeClass fc : feeClasses) {
				distance += fc.count;
			}
		}
		return distance;
	}

	public boolean isWaiting() {
		return isWaiting;
	}

	/**
	 * Waiting makes update() bill time instead of distance and keeps setFeeType from changing the
	 * initial fee.
	 */
	public void setWaiting(boolean isWaiting) {
		this.isWaiting = isWaiting;
	}

	public float getPriceSlow() {
		return ConvertTaxpercent(getPrivatePriceSlow());
	}

	public float getPriceWait() {
		return ConvertTaxpercent(getPrivatePriceWait());
	}

	public float getPriceHourTax(){return  ConvertTaxpercent(getPrivatePriceHourTax());
	}

	private float getPrivateInitialPrice() {
		float basePrice = 0.0f;
		if (!isContractPrice) {
			basePrice = initialPrice;
		} else {
			basePrice = 0.0f;
		}

		return basePrice;
	}

	/**
	 * On contract rides this is contractAmount, so getTotalWithoutExtras rounds and re-bases it.
	 */
	private float getPrivateTotalFarePart() {
		float fare = 0;
		if (!isContractPrice) {
			for (int i = 0; i < feeClasses.size(); i++) {
				fare += feeClasses.get(i).price * feeClasses.get(i).count;
			}
		} else {
			fare = getContractAmount();
		}

		return fare;
	}

	/**
	 * No total applies tax re-basing to extras.
	 */
	private float getPrivateTotalExtras() {
		float total = 0;
		for (int i = 0; i < extras.size(); i++) {
			total += extras.get(i).count * extras.get(i).unitPrice;
		}
		return total;
	}

	private float getPrivateTotalWithoutExtras() {
		float basePrice;
		float totalWithoutExtras;

		// Sum total fare parts
		basePrice = getPrivateTotalFarePart();

		// Add initial price and price wait
		totalWithoutExtras = getPrivateInitialPrice() + basePrice + getPrivatePriceSlow() + getPrivatePriceWait() + getPrivatePriceHourTax();
		return totalWithoutExtras;
	}

	public float getSecondPrice() {
		return secondPrice;
	}

	private float getPrivatePriceSlow() {
		float priceSlow = 0.0f;
		if (!isContractPrice) {
			// Example: 0.02 per second × 300 slow seconds = 6.
			priceSlow = getSecondPrice() * getSecondsSlow();
		}
		return priceSlow;
	}

	private float getPrivatePriceWait() {
		float priceWait = 0.0f;
		if (!isContractPrice) {
			// Billed at the same per-second rate as slow time.
			priceWait = secondPrice * getSecondsWait();
		}
		return priceWait;
	}
	private float getPrivatePriceHourTax() {
		float priceWait = 0.0f;
		if (!isContractPrice) {
			// Hour-tax seconds are billed at the same rate as wait time.
			priceWait = secondPrice * getSecondsHourTax();
		}
		return priceWait;
	}

	public boolean getIncreasedTaxPercent() {
		return increasedTaxPercent;
	}

	public boolean isZeroTaxPercentRide() {
		return isZeroTaxPercent;
	}

	public void setPriceEdited(boolean b) {
		priceEdited = b;
	}

	public boolean isContractPrice() {
		return isContractPrice;
	}

	/**
	 * While set, update() sends distance to distContractTotal and the sums use contractAmount.
	 */
	public void setIsContractPrice(boolean isContractPrice) {
		this.isContractPrice = isContractPrice;
	}


	@SuppressWarnings({ "UnusedDeclaration", "StringBufferMayBeStringBuilder" })
	public String toStringDbg() {
		// Builds an HTML fragment of totals, timers, prices and counters, recomputing the sums on
		// each call.
		StringBuilder sb = new StringBuilder(2048);

		sb.append("TOTAL:          <strong>" + getTotalSum() + "</strong> (" + getTotalSumNoRounding() + ")");
		sb.append("<br/>REMAINING: " + getAmountRemaining());
		sb.append("<br/>PAID:      " + getAmountPaid());
		sb.append("<br/>ContractAmount: " + contractAmount);
		sb.append("<br/>crossoverSpeed: " + crossoverSpeed + "    feeType: " + feeType);

		sb.append("<br/>departTime: " + departTime + "    endTime: " + endTime);

		sb.append("<br/>discount: " + discount);
		sb.append("<br/>latestPayment: " + latestPayment + "    sumOflatest: " + sumOflatestPayment);

		sb.append("<br/>slowTime  : <b>" + String.format("%.1f", slowTime) + "</b>" +
				"\twaitTime: <b>" + String.format("%.1f", waitTime) + "</b>" +
				"\tnoGpsTime: " + String.format("%.1f", noGpsTime));
		sb.append("<br/>hourTaxTime  : <b>" + String.format("%.1f", hourTaxTime) + "</b>");


		sb.append("<br/>distStart : " + distStart + "    distLatest: " + distLatest);

		sb.append("<br/>initialFee : " + initialPrice + "  hourFee: " + secondPrice * 3600);
		// Per-minute price is price_in_seconds × 60; the total is the per-minute charge.
		sb.append("<br/>PricePerMinute : " + price_in_seconds*60+"  Time in seconds: "+totalTripTime.TotalSeconds()+" total : "+price_in_seconds*totalTripTime.TotalSeconds());

		sb.append("<br/>TravelId : ");
		sb.append(travelId.FullId);
		sb.append(" OrderId : ");
		sb.append(getActiveOrder());

		for (int i = 0; i < feeClasses.size(); i++) {
			sb.append("<br/>[FC " + i + "]: " + feeClasses.get(i).count + " " + feeClasses.get(i).price);
		}
		for (int i = 0; i < extras.size(); i++) {
			sb.append("<br/>[extra " + i + "]: " + extras.get(i).count + " x " + extras.get(i).unitPrice);
		}

		return sb.toString();
	}

	/** cash given in the latest payment */
	public float getLatestCash() {
		// The amount handed to the latest Pay call, before capping.
		return this.cash;
	}

	public PayMethod getPayMethod() {
		return payMethod;
	}

	public void setPayMethod(PayMethod p) {
		payMethod = p;
	}

	public ID getTravelId() {
		return travelId;
	}

	public void setFeetableTag(int feetableTag) {
		// Changes the rules update, updateNoFix, setFeeType and ResolveInitialFee apply; prices
		// and extras chosen in the constructor from feetableId stay as they are.
		this.feetableTag = feetableTag;
	}


	public TimeSpan getTotalTripTime() {
		// Returns the live object that the callbacks keep adding to.
		return totalTripTime;
	}

	public String toStringFull() {
		// Plain-text dump of every field; lists of FeeClass and Extra print each object with the
		// default Object.toString.
		final StringBuffer sb = new StringBuffer("FeeCounter{");
		sb.append("\n");sb.append("payMethod=").append(payMethod); sb.append("\n");
		sb.append(", waitTime=").append(waitTime); sb.append("\n");
		sb.append(", slowTime=").append(slowTime); sb.append("\n");
		sb.append(", noGpsTime=").append(noGpsTime);   sb.append("\n");
		sb.append(", totalTripTime=").append(totalTripTime);   sb.append("\n");
		sb.append(", secondPrice=").append(secondPrice); sb.append("\n");
		sb.append(", FEE_INC=").append(FEE_INC);  sb.append("\n");
		sb.append(", paused=").append(paused);  sb.append("\n");
		sb.append(", isWaiting=").append(isWaiting); sb.append("\n");
		sb.append(", isTimeBased=").append(isTimeBased); sb.append("\n");
		sb.append(", increasedTaxPercent=").append(increasedTaxPercent);  sb.append("\n");
		sb.append(", isZeroTaxPercent=").append(isZeroTaxPercent);  sb.append("\n");
		sb.append(", isContractPrice=").append(isContractPrice);  sb.append("\n");
		sb.append(", useDMode=").append(useDMode);  sb.append("\n");
		sb.append(", numFees=").append(numFees);   sb.append("\n");
		sb.append(", numExtras=").append(numExtras);  sb.append("\n");
		sb.append(", feeClasses=").append(feeClasses); sb.append("\n");
		sb.append(", travelId=").append(travelId); sb.append("\n");
		sb.append(", initialPrice=").append(initialPrice);  sb.append("\n");
		sb.append(", sumOflatestPayment=").append(sumOflatestPayment);  sb.append("\n");
		sb.append(", sumOflatestPaymentWithoutDiscount=").append(sumOflatestPaymentWithoutDiscount);  sb.append("\n");
		sb.append(", latestPayment=").append(latestPayment); sb.append("\n");
		sb.append(", cash=").append(cash);  sb.append("\n");
		sb.append(", taxPercent=").append(taxPercent);  sb.append("\n");
		sb.append(", discount=").append(discount); sb.append("\n");
		sb.append(", amountToPay=").append(amountToPay);  sb.append("\n");
		sb.append(", amountToReturn=").append(amountToReturn);  sb.append("\n");
		sb.append(", numberOfShares=").append(numberOfShares); sb.append("\n");
		sb.append(", contractAmount=").append(contractAmount); sb.append("\n");
		sb.append(", brief='").append(brief).append('\'');  sb.append("\n");
		sb.append(", paidAmounts=").append(paidAmounts); sb.append("\n");
		sb.append(", sharedAmounts=").append(sharedAmounts);  sb.append("\n");
		sb.append(", extras=").append(extras); sb.append("\n");
		sb.append(", distStart=").append(distStart);  sb.append("\n");
		sb.append(", distLatest=").append(distLatest);  sb.append("\n");
		sb.append(", distContractTotal=").append(distContractTotal);  sb.append("\n");
		sb.append(", crossoverSpeed=").append(crossoverSpeed); sb.append("\n");
		sb.append(", feeType=").append(feeType); sb.append("\n");
		sb.append(", departTime=").append(departTime); sb.append("\n");
		sb.append(", endTime=").append(endTime); sb.append("\n");
		sb.append(", startLat=").append(startLat);  sb.append("\n");
		sb.append(", startLon=").append(startLon); sb.append("\n");
		sb.append(", endAddr='").append(endAddr).append('\'');  sb.append("\n");
		sb.append(", endLat=").append(endLat);  sb.append("\n");
		sb.append(", endLon=").append(endLon); sb.append("\n");
		sb.append(", lastEventTime=").append(lastEventTime);  sb.append("\n");
		sb.append(", isDayTime=").append(isDayTime);  sb.append("\n");
		sb.append(", distanceBackupTimer=").append(distanceBackupTimer);   sb.append("\n");
		sb.append(", distanceBackupTimerActive=").append(distanceBackupTimerActive); sb.append("\n");
		sb.append(", orderID='").append(orderID).append('\''); sb.append("\n");
		sb.append(", tunnelModeEnabled=").append(tunnelModeEnabled); sb.append("\n");
		sb.append(", tunnelStartTimestamp=").append(tunnelStartTimestamp);  sb.append("\n");
		sb.append(", tunnelStartLat=").append(tunnelStartLat);  sb.append("\n");
		sb.append(", tunnelStartLon=").append(tunnelStartLon);  sb.append("\n");
		sb.append(", mobilePaymentUsed=").append(mobilePaymentUsed);  sb.append("\n");
		sb.append(", vip=").append(vip);  sb.append("\n");
		sb.append('}');
		return sb.toString();
	}
}
