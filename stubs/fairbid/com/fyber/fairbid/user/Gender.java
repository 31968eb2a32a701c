package com.fyber.fairbid.user;

/* Stand-in for Fyber FairBid (not served by any registry here): only the members the project calls. */
public enum Gender { MALE, FEMALE, UNKNOWN, OTHER }
