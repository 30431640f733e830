package com.drarorix.store.model

/**
 * Body of PUT customer; nothing builds one yet, so it names no fields.
 */
class UserDetailRequest
