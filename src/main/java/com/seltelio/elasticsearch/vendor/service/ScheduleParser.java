/*
 * Parses a vendor's compact weekly schedule string into a ScheduleList, holding either all entries
 * or only those for the weekday of a given date. Entries are separated by ';', and each has eight
 * ':' parts: day, opening type, then hour, minute and second of the opening and of the closing.
 * The Map variants read the string from compact_schedules, or from compact_schedules_ttm once the
 * time-triggered-menus flag is set.
 */
package com.seltelio.elasticsearch.vendor.service;

import com.seltelio.elasticsearch.vendor.model.OpeningType;
import com.seltelio.elasticsearch.vendor.model.Schedule;
import com.seltelio.elasticsearch.vendor.model.ScheduleList;

import java.util.Map;

import org.elasticsearch.common.joda.time.LocalDate;
import org.elasticsearch.common.joda.time.LocalTime;
import org.elasticsearch.common.xcontent.support.XContentMapValues;
import org.elasticsearch.index.fielddata.ScriptDocValues;

public class ScheduleParser {
    /**
     * Defaults to the regular compact_schedules field; the flag is read at each document lookup,
     * so it must be set before parsing.
     */
    private boolean isTimeTriggeredMenusLogicEnabled = false;

    @SuppressWarnings("rawtypes")
    public ScheduleList getAllSchedules(Map docLookup) {
        return getAllSchedules(getSchedulesStringFromDoc(docLookup));
    }

    public ScheduleList getAllSchedules(String compactSchedule) {
        ScheduleList schedules = new ScheduleList();
        // An empty string, like an empty entry, gives no schedules.
        if (compactSchedule.length() > 0) {
            String[] singleSchedules = compactSchedule.split(";");
            for (String singleSchedule : singleSchedules) {
                if (singleSchedule.length() > 0) {
                    // For example '1:T:9:0:0:17:30:0' gives day 1, the type looked up from 'T',
                    // opening 09:00:00 and closing 17:30:00; fewer than eight parts throw
                    // ArrayIndexOutOfBoundsException.
                    String[] scheduleData = singleSchedule.split(":");
                    schedules.add(new Schedule(
                            Integer.parseInt(scheduleData[0]),
                            OpeningType.getByValue(scheduleData[1]),
                            new LocalTime(
                                Integer.parseInt(scheduleData[2]),
                                Integer.parseInt(scheduleData[3]),
                                Integer.parseInt(scheduleData[4])
                            ),
                            new LocalTime(
                                Integer.parseInt(scheduleData[5]),
                                Integer.parseInt(scheduleData[6]),
                                Integer.parseInt(scheduleData[7])
                            )
                        )
                    );
                }
            }
        }
        return schedules;
    }

    @SuppressWarnings("rawtypes")
    public ScheduleList getSchedulesOnDate(Map docLookup, LocalDate localDate) {
        return getSchedulesOnDate(getSchedulesStringFromDoc(docLookup), localDate);
    }

    protected ScheduleList getSchedulesOnDate(String compactSchedule, LocalDate localDate) {
        ScheduleList schedules = new ScheduleList();
        if (compactSchedule.length() > 0) {
            // Joda numbers weekdays from 1 for Monday to 7 for Sunday, so a Wednesday gives "3".
            String onlyThisDay = String.valueOf(localDate.getDayOfWeek());
            String[] singleSchedules = compactSchedule.split(";");
            for (String singleSchedule : singleSchedules) {
                // Only the first character is compared with the weekday digit, so the filter
                // relies on the day part being a single digit.
                if (singleSchedule.length() > 0 && singleSchedule.substring(0, 1).equals(onlyThisDay)) {
                    String[] scheduleData = singleSchedule.split(":");
                    schedules.add(new Schedule(
                            Integer.parseInt(scheduleData[0]),
                            OpeningType.getByValue(scheduleData[1]),
                            new LocalTime(
                                Integer.parseInt(scheduleData[2]),
                                Integer.parseInt(scheduleData[3]),
                                Integer.parseInt(scheduleData[4])
                            ),
                            new LocalTime(
                                Integer.parseInt(scheduleData[5]),
                                Integer.parseInt(scheduleData[6]),
                                Integer.parseInt(scheduleData[7])
                            )
                        )
                    );
                }
            }
        }
        return schedules;
    }

    @SuppressWarnings("rawtypes")
    private String getSchedulesStringFromDoc(Map docLookup) {
        // The field is chosen on each call from the current flag value.
        ScriptDocValues.Strings schedules = isTimeTriggeredMenusLogicEnabled
                                                ? (ScriptDocValues.Strings) docLookup.get("compact_schedules_ttm")
                                                : (ScriptDocValues.Strings) docLookup.get("compact_schedules");

        // A missing doc value becomes the empty string through nodeStringValue, and that string
        // parses to an empty list.
        return XContentMapValues.nodeStringValue(schedules.getValue(), "");
    }

    // Selects the time-triggered-menus schedule field instead of the regular one.
    public void setTimeTriggeredMenusLogicEnabled(boolean timeTriggeredMenusLogicEnabled) {
        this.isTimeTriggeredMenusLogicEnabled = timeTriggeredMenusLogicEnabled;
    }
}
