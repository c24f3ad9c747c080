/*
 * Push message fields, all nullable and defaulting to empty strings.
 */
package com.obmerix.commonutils.network.bean

class PushBean(var type: String?="", var title: String?="", var content: String?="", var tagId: String?="")
