/*
 * Lazily parses and caches the current document's schedules, once as a full list and once per
 * requested date. onNewDocument swaps the document and clears both caches, so results from one
 * document are not returned for the next.
 */
package com.seltelio.elasticsearch.vendor.service;

import com.seltelio.elasticsearch.vendor.model.ScheduleList;

import java.util.HashMap;
import java.util.Map;

import org.elasticsearch.common.joda.time.LocalDate;

public class ScheduleProvider {
    private final ScheduleParser scheduleParser;
    private ScheduleList schedules;
    private Map<LocalDate, ScheduleList> schedulesOnDate;
    @SuppressWarnings("rawtypes")
    private Map docLookup;

    public ScheduleProvider() {
        schedules = null;
        schedulesOnDate = null;
        scheduleParser = new ScheduleParser();
    }

    /**
     * Seeds the full-list cache directly and sets no parser or document.
     */
    ScheduleProvider(ScheduleList schedules) {
        schedulesOnDate = null;
        scheduleParser = null;
        this.schedules = schedules;
    }

    @SuppressWarnings("rawtypes")
    public void onNewDocument(Map docLookup) {
        this.docLookup = docLookup;
        schedules = null;
        schedulesOnDate = null;
    }

    public ScheduleList getSchedules() {
        if (schedules == null) {
            // Parsed on first use only; callers that sort this list change the cached copy.
            schedules = scheduleParser.getAllSchedules(docLookup);
        }
        return schedules;
    }

    public ScheduleList getSchedulesOnDate(LocalDate localDate) {
        if (schedulesOnDate == null) {
            schedulesOnDate = new HashMap<>();
        }
        // Each date is parsed at most once per document, and an empty result is cached as well.
        if (!schedulesOnDate.containsKey(localDate)) {
            schedulesOnDate.put(
                localDate,
                scheduleParser.getSchedulesOnDate(docLookup, localDate)
            );
        }
        return schedulesOnDate.get(localDate);
    }

    public void setTimeTriggeredMenusLogicEnabled(boolean timeTriggeredMenusLogicEnabled) {
        scheduleParser.setTimeTriggeredMenusLogicEnabled(timeTriggeredMenusLogicEnabled);
    }
}
