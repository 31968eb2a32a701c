// Stand-in for the IAB Open Measurement SDK's service script (omsdk-v1_5_2.js), which the RTB SDK
// hands to a native OMID session; the stand-in OM SDK (stubs/omid) measures nothing and runs no script.
