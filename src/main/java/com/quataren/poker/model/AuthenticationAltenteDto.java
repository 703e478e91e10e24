package com.quataren.poker.model;

/**
 * The reply of the partner session request (PartnerAuthClient), read with Gson. Nothing reads its
 * fields, so none are declared.
 */
public class AuthenticationAltenteDto {
}
