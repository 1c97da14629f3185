/*
 * Lists the five step keywords: Given, When, Then, And and But.
 */
package com.ixrovel.dao;

public enum StepsType {
	Given, When ,Then,And,But
}
