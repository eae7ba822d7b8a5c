// Stand-in for the Moloco SDK's Init messages (com.moloco.sdk:moloco-sdk, not served): the SDK init response.
package com.moloco.sdk

class Init {
    class SDKInitResponse
}
