package com.seltelio.elasticsearch.vendor.script;

import java.util.Map;

import org.elasticsearch.common.Nullable;
import org.elasticsearch.script.ExecutableScript;
import org.elasticsearch.script.NativeScriptFactory;

/**
 * Script returned combined schedule for a week based on a date and whether
 * delivery/pickup enabled. For current restaurant and time = "00:00:00"
 */
public class CombinedScheduleScript extends AbstractScheduleScript {

  public static final String SCRIPT_NAME = "combined_schedule";

  public CombinedScheduleScript(Map<String, Object> parameters ) {
    super(parameters);
  }

  public static class Factory implements NativeScriptFactory {
    public ExecutableScript newScript(@Nullable Map<String, Object> parameters) {
      // Time is forced to midnight before the constructor parses it, overriding any value from the
      // caller. This writes into the caller's parameter map.
      if (parameters != null) parameters.put(PARAM_TIME, "00:00:00");
      return new CombinedScheduleScript(parameters);
    }
  }

  @Override
  public Object run() {
    // Not cached; the agenda is recomputed for every document.
    this.clearParsedDocumentData();
    return new Result(
      this.agendaService.calculateWeeklyCombinedAgenda(this.date)
    );
  }
}
