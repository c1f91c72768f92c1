/*
 * Lists the kinds of planner task; each constant carries a four-letter code returned by getCode.
 */
package com.torteno.ai.planner.model;

public enum MissionType {
   COMMANDO("COMD"),
   TRUCK("TRUC"),
   EXPLORE("XPLR"),
   CAPTURE("CONQ"),
   ATTACK("ATTA"),
   DEFEND("DEFD"),
   PATROL("PATR"),
   ROGUE("ROGU");

   private String code;

   private MissionType(String code) {
      this.code = code;
   }

   public String getCode() {
      return this.code;
   }
}
