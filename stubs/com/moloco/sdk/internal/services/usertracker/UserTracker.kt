// Stand-in for the Moloco SDK's user tracking (not served).
package com.moloco.sdk.internal.services.usertracker

interface UserProfileProvider
interface UserTracker
interface UserTrackerStore

class UserTrackerImpl : UserTracker
