package com.freshchat.consumer.sdk.beans.reqres;

/** Stand-in for Freshchat's AgentAvailabilityResponse: the service's answer on agents for a topic. */
public class AgentAvailabilityResponse {
}
