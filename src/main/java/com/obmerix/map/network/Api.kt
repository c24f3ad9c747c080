/*
 * Declares an empty interface with no members in this network package.
 */
package com.obmerix.map.network

interface Api
