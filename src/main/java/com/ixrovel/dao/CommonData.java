package com.ixrovel.dao;

/**
 * Data shared by the glue classes of one scenario: one instance is created per scenario and
 * handed to every glue class through DataClass.commonData. Add the fields your steps share.
 */
public class CommonData {

}
