package com.obmerix.commonutils.network.bean

/** One title/content row of a detail list. */
class DetailBean(var title: String?, var content: String?)
