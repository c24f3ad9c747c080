/*
 * Pairs an integer type with a mutable Boolean result.
 */
package com.obmerix.commonutils.network.bean

class GearSetResultBean(var type: Int,var result: Boolean)
