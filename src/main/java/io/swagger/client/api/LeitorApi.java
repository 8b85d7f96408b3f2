package io.swagger.client.api;

/**
 * Client of the reader resource. The app makes no call through it.
 */
public class LeitorApi extends BaseApi {}
