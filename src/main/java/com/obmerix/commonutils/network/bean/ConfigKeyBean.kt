/*
 * Mutable holder for a resource type's key pair, bucket name and endpoint.
 */
package com.obmerix.commonutils.network.bean

class ConfigKeyBean {
    var id = ""
    var resourceType = ""
    var accessKey = ""
    var secretKey = ""
    var bucketName = ""
    var endpoint = ""
}
