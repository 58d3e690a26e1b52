/*
 * Lays out one week as seven Agenda objects built from a starting date, reachable by weekday 1 to
 * 7 or by date. Schedules are filed by their weekday, while special days are kept only when their
 * date falls in the week. compile() renders schedules, then special days, then counts for each day
 * how many following days look identical.
 */
package com.seltelio.elasticsearch.vendor.model;

import java.util.HashMap;

import org.elasticsearch.common.Nullable;
import org.elasticsearch.common.joda.time.LocalDate;

public class WeeklyAgenda {
    /**
     * Slot 0 holds weekday 1, and every slot is filled by the constructor.
     */
    private Agenda[] agendas = new Agenda[DAYS_PER_WEEK];
    private HashMap<LocalDate, Agenda> byDateLookupMap = new HashMap<>();
    private static final int DAYS_PER_WEEK = 7;

    public WeeklyAgenda(LocalDate currentDate) {
        for (int i = 0; i < DAYS_PER_WEEK; i++) {
            agendas[i] = new Agenda(i + 1, currentDate);
            byDateLookupMap.put(agendas[i].getDate(), agendas[i]);
        }
    }

    /**
     * dayOfWeek must be between 1 and 7, otherwise an ArrayIndexOutOfBoundsException is thrown.
     */
    public Agenda getAgendaByDayOfWeek(int dayOfWeek) {
        return agendas[dayOfWeek - 1];
    }

    @Nullable
    public Agenda getAgendaByDate(LocalDate searchDate) {
        // Returns null for any date outside the seven.
        return byDateLookupMap.get(searchDate);
    }

    public void addSchedules(ScheduleList scheduleList) {
        for (Schedule schedule : scheduleList) {
            this.getAgendaByDayOfWeek(schedule.getWeekday()).getSchedules().add(schedule);
        }
    }

    public void addSpecialDays(SpecialDayList specialDayList) {
        for (SpecialDay specialDay : specialDayList) {
            // Special days dated outside this week are dropped without notice.
            if (this.hasDate(specialDay.getDate())) {
                this.getAgendaByDate(specialDay.getDate()).getSpecialDays().add(specialDay);
            }
        }
    }

    private boolean hasDate(LocalDate date) {
        return byDateLookupMap.containsKey(date);
    }

    private void compileSchedules() {
        for (Agenda a : agendas) {
            a.renderSchedules();
        }
    }

    private void compileSpecialDays() {
        for (Agenda a : agendas) {
            a.renderSpecialDays();
        }
    }

    /**
     * The count does not wrap past the last day. Example: if days 1 to 3 are identical and day 4
     * differs, day 1 is incremented twice, day 2 once and day 3 not at all.
     */
    public void markDaysWithSameSchedule() {
        for (int i = 0; i < DAYS_PER_WEEK - 1; i++) {
            for (int j = i + 1; j < DAYS_PER_WEEK; j++) {
                if (!agendas[i].getSchedulesStrings().equals(agendas[j].getSchedulesStrings())) {
                    break;
                }

                if (!agendas[i].getSpecialDaysStrings().equals(agendas[j].getSpecialDaysStrings())) {
                    break;
                }

                agendas[i].incSameDaysAhead();
            }
        }
    }

    /**
     * Both render steps run before the comparison, which reads the agendas' string forms.
     */
    public void compile() {
        this.compileSchedules();
        this.compileSpecialDays();
        this.markDaysWithSameSchedule();
    }
}
