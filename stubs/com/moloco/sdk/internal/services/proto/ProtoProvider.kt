// Stand-in for the Moloco SDK's proto provider (not served).
package com.moloco.sdk.internal.services.proto

interface ProtoProvider
