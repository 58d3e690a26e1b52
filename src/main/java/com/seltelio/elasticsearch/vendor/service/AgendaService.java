/*
 * Builds a WeeklyAgenda for a given date from the current vendor document's regular schedules and
 * special days, for delivery only, pickup only, or both together. onNewDocument must run first so
 * the providers read the current document; each calculate method then sorts the cached schedule
 * list, adds the chosen schedules and special days to a new agenda and compiles it before
 * returning it.
 */
package com.seltelio.elasticsearch.vendor.service;

import com.seltelio.elasticsearch.vendor.model.OpeningType;
import com.seltelio.elasticsearch.vendor.model.WeeklyAgenda;

import java.util.Map;

import org.elasticsearch.common.joda.time.LocalDate;

@SuppressWarnings("rawtypes")
public class AgendaService {
    private final SpecialDayProvider specialDayProvider;
    private final ScheduleProvider scheduleProvider;

    public AgendaService() {
        specialDayProvider = new SpecialDayProvider();
        scheduleProvider = new ScheduleProvider();
    }

    /**
     * ScheduleProvider clears its cached schedules here, so the calculate methods that follow
     * parse the new document.
     */
    public void onNewDocument(Map docLookup) {
        specialDayProvider.onNewDocument(docLookup);
        scheduleProvider.onNewDocument(docLookup);
    }

    public WeeklyAgenda calculateWeeklyDeliveringAgenda(LocalDate localDate) {
        // Sorts the list that ScheduleProvider caches for this document, so the order persists for
        // later calls until the next onNewDocument.
        scheduleProvider.getSchedules().sortByDayAndOpeningTime();
        WeeklyAgenda weeklyAgenda = new WeeklyAgenda(localDate);
        weeklyAgenda.addSchedules(
            scheduleProvider.getSchedules().filterByType(OpeningType.DELIVERING)
        );
        weeklyAgenda.addSpecialDays(
            specialDayProvider.getSpecialDays().filterByType(OpeningType.DELIVERING)
        );
        weeklyAgenda.compile();
        return weeklyAgenda;
    }

    public WeeklyAgenda calculateWeeklyPickupAgenda(LocalDate localDate) {
        scheduleProvider.getSchedules().sortByDayAndOpeningTime();
        WeeklyAgenda weeklyAgenda = new WeeklyAgenda(localDate);
        weeklyAgenda.addSchedules(
            scheduleProvider.getSchedules().filterByType(OpeningType.PICKUP)
        );
        weeklyAgenda.addSpecialDays(
            specialDayProvider.getSpecialDays().filterByType(OpeningType.PICKUP)
        );
        weeklyAgenda.compile();
        return weeklyAgenda;
    }

    public WeeklyAgenda calculateWeeklyCombinedAgenda(LocalDate localDate) {
        scheduleProvider.getSchedules().sortByDayAndOpeningTime();
        WeeklyAgenda weeklyAgenda = new WeeklyAgenda(localDate);
        // Instead of filtering by one opening type, both lists are passed through combine.
        weeklyAgenda.addSchedules(scheduleProvider.getSchedules().combine());
        weeklyAgenda.addSpecialDays(specialDayProvider.getSpecialDays().combine());
        weeklyAgenda.compile();
        return weeklyAgenda;
    }
}
