/*
 * Native script "delivery_schedule" returning the week of delivery schedules starting at the date
 * parameter. The factory fixes the time parameter to midnight before construction, and run clears
 * per-document data, then wraps the weekly delivering agenda in a Result.
 */
package com.seltelio.elasticsearch.vendor.script;

import java.util.Map;

import org.elasticsearch.common.Nullable;
import org.elasticsearch.script.ExecutableScript;
import org.elasticsearch.script.NativeScriptFactory;

/**
 * Script returning delivery schedules for a single week starting
 * from date given as script parameters.
 */
public class DeliveryScheduleScript extends AbstractScheduleScript {

  public static final String SCRIPT_NAME = "delivery_schedule";

  public DeliveryScheduleScript(Map<String, Object> parameters ) {
    super(parameters);
  }

  public static class Factory implements NativeScriptFactory {
    public ExecutableScript newScript(@Nullable Map<String, Object> parameters) {
      // The constructor parses time, so it must be set first; null parameters are passed through
      // unchanged.
      if (parameters != null) parameters.put(PARAM_TIME, "00:00:00");
      return new DeliveryScheduleScript(parameters);
    }
  }

  @Override
  public Object run() {
    this.clearParsedDocumentData();
    return new Result(
      this.agendaService.calculateWeeklyDeliveringAgenda(this.date)
    );
  }
}
