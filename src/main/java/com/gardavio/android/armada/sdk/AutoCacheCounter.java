package com.gardavio.android.armada.sdk;

import android.text.TextUtils;

import com.fun.pocket.games.StringFog;
import com.gardavio.android.armada.api.IMaterialSettings;

import java.util.Calendar;
import java.util.HashMap;

import org.json.JSONException;
import org.json.JSONObject;

public final class AutoCacheCounter {

  private final HashMap<Integer, DayRecord> records = new HashMap<>();

  private final class DayRecord {

    private int year;

    private int month;

    private int day;

    private int count;

    public DayRecord() {
    }

    public final int getYear() {
      return year;
    }

    public final void setYear(int year) {
      this.year = year;
    }

    public final int getMonth() {
      return month;
    }

    public final void setMonth(int month) {
      this.month = month;
    }

    public final int getDay() {
      return day;
    }

    public final void setDay(int day) {
      this.day = day;
    }

    public final int getCount() {
      return count;
    }

    public final void setCount(int count) {
      this.count = count;
    }

    public final void resetToToday() {
      Calendar calendar = Calendar.getInstance();
      year = calendar.get(Calendar.YEAR);
      month = calendar.get(Calendar.MONTH);
      day = calendar.get(Calendar.DAY_OF_MONTH);
      count = 0;
    }

    public final boolean loadJson(String json) {
      if (TextUtils.isEmpty(json)) {
        return false;
      }
      try {
        JSONObject jsonObject = new JSONObject(json);
        year = jsonObject.getInt(StringFog.decrypt(""));
        month = jsonObject.getInt(StringFog.decrypt(""));
        day = jsonObject.getInt(StringFog.decrypt(""));
        count = jsonObject.getInt(
            StringFog.decrypt(""));
        return true;
      } catch (JSONException e) {
        return false;
      } catch (NullPointerException e) {
        return false;
      }
    }

    public final String toJson() {
      JSONObject jsonObject = new JSONObject();
      try {
        jsonObject.put(StringFog.decrypt(""), year);
        jsonObject.put(StringFog.decrypt(""), month);
        jsonObject.put(StringFog.decrypt(""), day);
        jsonObject.put(
            StringFog.decrypt(""),
            count);
        return jsonObject.toString();
      } catch (JSONException e) {
        return null;
      }
    }
  }

  public final void incrementCount(int adPosition) {
    DayRecord record = getRecord(adPosition);
    Calendar calendar = Calendar.getInstance();
    if (record.getYear() != calendar.get(Calendar.YEAR)
        || record.getMonth() != calendar.get(Calendar.MONTH)
        || record.getDay() != calendar.get(Calendar.DAY_OF_MONTH)) {
      record.resetToToday();
    }
    record.setCount(record.getCount() + 1);
    String json = record.toJson();
    if (json != null) {
      IMaterialSettings sSettings = ArmadaManager.sSettings;
      if (sSettings != null) {
        sSettings.setAutoCacheRecord(adPosition, json);
      }
    }
  }

  public final int getCount(int adPosition) {
    return getRecord(adPosition).getCount();
  }

  private final DayRecord getRecord(int adPosition) {
    DayRecord record = records.get(adPosition);
    if (record == null) {
      record = new DayRecord();
      IMaterialSettings sSettings = ArmadaManager.sSettings;
      if (!record.loadJson(sSettings != null
          ? sSettings.getAutoCacheRecord(adPosition)
          : null)) {
        record.resetToToday();
      }
      records.put(adPosition, record);
    }

    // The count only applies to the current day
    Calendar calendar = Calendar.getInstance();
    if (record.getYear() != calendar.get(Calendar.YEAR)
        || record.getMonth() != calendar.get(Calendar.MONTH)
        || record.getDay() != calendar.get(Calendar.DAY_OF_MONTH)) {
      record.resetToToday();
    }
    return record;
  }
}
