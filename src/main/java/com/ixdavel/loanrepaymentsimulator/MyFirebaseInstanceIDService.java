/*
 * Subclasses FirebaseInstanceIdService with no overrides, so all behavior is inherited.
 */
package com.ixdavel.loanrepaymentsimulator;

import com.google.firebase.iid.FirebaseInstanceIdService;

public class MyFirebaseInstanceIDService extends FirebaseInstanceIdService {
}
