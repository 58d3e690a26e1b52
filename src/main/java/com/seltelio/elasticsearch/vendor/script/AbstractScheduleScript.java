/*
 * Builds weekly schedule results for the schedule scripts. clearParsedDocumentData hands the
 * current doc to AgendaService, a subclass then asks it for a WeeklyAgenda for the parsed date,
 * and Result turns that agenda into a map of seven ResultDay maps that is returned to
 * Elasticsearch.
 */
package com.seltelio.elasticsearch.vendor.script;

import com.seltelio.elasticsearch.vendor.model.Agenda;
import com.seltelio.elasticsearch.vendor.model.WeeklyAgenda;
import com.seltelio.elasticsearch.vendor.service.AgendaService;

import java.util.HashMap;
import java.util.Map;

import org.elasticsearch.common.Nullable;
import org.elasticsearch.common.joda.time.format.DateTimeFormat;
import org.elasticsearch.common.joda.time.format.DateTimeFormatter;

/**
 * Abstract class for scripts related to schedules.
 */
public abstract class AbstractScheduleScript extends AbstractDateTimeScript {

  /**
   * Prints four-digit year, two-digit month and two-digit day; Joda formatters are immutable, so
   * one static instance serves all scripts.
   */
  private static final DateTimeFormatter dateFormatter = DateTimeFormat.forPattern("yyyy-MM-dd");

  protected final AgendaService agendaService;

  /**
   * Constructor. Options are get here.
   */
  public AbstractScheduleScript(
      @Nullable Map<String,Object> parameters
  ) {
    super(parameters);
    this.agendaService = new AgendaService();
  }

  /**
   * This should be called by every script implementation before all scripts action.
   */
  @Override
  protected void clearParsedDocumentData() {
    super.clearParsedDocumentData();
    // Must follow the parent call, so the agenda service reads the same doc that discounts are
    // cleared for.
    this.agendaService.onNewDocument(doc());
  }

  /**
   * Schedule script result that will be returned to ES.
   */
  public class Result extends HashMap<String, ResultDay> {
    public Result(WeeklyAgenda agenda) {
      super();
      // Keys run from "1" to "7", each holding the agenda returned by getAgendaByDayOfWeek for
      // that number.
      for (int i = 1; i <= 7; i++ ) {
        put(String.valueOf(i), new ResultDay(agenda.getAgendaByDayOfWeek(i)));
      }
    }
  }

  /**
   * Schedule result for particular day.
   */
  public class ResultDay extends HashMap<String, Object> {

    public final static String KEY_SCHEDULES = "schedules";
    public final static String KEY_SAME_DAYS_AHEAD = "same_days_ahead";
    public final static String KEY_SPECIAL_DAY_SCHEDULES = "special_day_schedules";
    public final static String KEY_DATE = "date";
    public final static String KEY_IS_SPECIAL_DAY = "is_special_day";

    public ResultDay(Agenda agenda) {
      super();
      put(KEY_DATE, dateFormatter.print(agenda.getDate()));
      put(KEY_SCHEDULES, agenda.getSchedulesStrings());
      put(KEY_SAME_DAYS_AHEAD, agenda.getSameDaysAhead());
      // Derived from the special-day list, so is_special_day is true exactly when
      // special_day_schedules is non-empty.
      put(KEY_IS_SPECIAL_DAY, !agenda.getSpecialDaysStrings().isEmpty());
      put(KEY_SPECIAL_DAY_SCHEDULES, agenda.getSpecialDaysStrings());
    }
  }

}
