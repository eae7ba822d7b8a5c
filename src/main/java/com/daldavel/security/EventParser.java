package com.daldavel.security;

/** turns an anti-cheat event's raw data into the records kept for it (Hercules.setAppGuardData) */
public interface EventParser {
  Object[] parse( int eventId, byte[] data );
}
