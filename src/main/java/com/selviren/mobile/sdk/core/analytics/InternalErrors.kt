package com.selviren.mobile.sdk.core.analytics

object InternalErrors {

    /**
     * Errors
     */

    /*
        Starting InApp Browser while previous one already opened
    */
    const val TRYING_TO_OPEN_IN_APP_BROWSER_TWICE =
        "tryingToOpenInAppBrowserTwice"

    /*
        Failed to load separate fullscreen html
    */
    const val FAILED_TO_LOAD_SEPARATE_FULLSCREEN_HTML =
        "failedToLoadSeparateFullscreenHtml"

    /*
        Failed to load separate fullscreen url
    */
    const val FAILED_TO_LOAD_SEPARATE_FULLSCREEN_URL =
        "failedToLoadSeparateFullscreenUrl"

    /*
        Trying to show separate fullscreen while previous one already opened
    */
    const val TRYING_TO_SHOW_SEPARATE_FULLSCREEN_TWICE =
        "tryingToShowSeparateFullscreenTwice"

    /*
        Failed to hide separate fullscreen
    */
    const val FAILED_TO_HIDE_SEPARATE_FULLSCREEN =
        "failedToHideSeparateFullscreen"

    /*
        Failed to show separate fullscreen
    */
    const val FAILED_TO_SHOW_SEPARATE_FULLSCREEN =
        "failedToShowSeparateFullscreen"

    /*
        Failed to animate separate fullscreen
    */
    const val FAILED_TO_ANIMATE_SEPARATE_FULLSCREEN =
        "failedToAnimateSeparateFullscreen"

    /*
        Failed to find a handler for action
    */
    const val FAILED_TO_FIND_HANDLER_FOR_ACTION =
        "failedToFindHandlerForAction"

    /*
        Missing message queue controller
    */
    const val MISSING_MESSAGE_QUEUE_CONTROLLER =
        "missingMessageQueueController"

    /*
        Performing method before sdk initialized
    */
    const val PERFORMING_METHOD_BEFORE_SDK_INITIALIZED =
        "performingMethodBeforeSdkInitialized"

    /*
        Failed to load persisted config
    */
    const val FAILED_TO_LOAD_PERSISTED_CONFIG =
        "failedToLoadPersistedConfig"

    /*
        Failed to load persisted config precondition
    */
    const val FAILED_TO_LOAD_PERSISTED_CONFIG_PRECONDITION =
        "failedToLoadPersistedConfigPrecondition"

    /*
        Update hooks failed
    */
    const val UPDATE_HOOKS_FAILED =
        "updateHooksFailed"

    /*
        Signin - missing redirect code error
    */
    const val SIGN_IN_REDIRECT_MISSING_CODE_ERROR =
        "signInRedirectMissingCodeError"

    /*
        Signin - invalid redirect code error
    */
    const val SIGN_IN_REDIRECT_INVALID_CODE_ERROR =
        "signInRedirectInvalidCodeError"

    /*
        Signin - cancelled by the user
    */
    const val SIGN_IN_CANCELLED =
        "signInCancelled"

    /*
        Signin - unable to parse the IDP configuration
    */
    const val SIGN_IN_PARSE_IDP_CONFIGURATION_RESPONSE_ERROR =
        "signInParseIDPConfigurationResponseError"

    /*
        Signin - no authorization endpoint in the IDP configuration response
    */
    const val SIGN_IN_READ_AUTHORIZATION_ENDPOINT_ERROR =
        "signInReadAuthorizationEndpointError"

    /*
        Signin - no exchange token endpoint in the IDP configuration response
    */
    const val SIGN_IN_READ_EXCHANGE_TOKEN_ENDPOINT_ERROR =
        "signInReadExchangeTokenEndpointError"

    /*
        Signin - no issuer endpoint in the IDP configuration response
    */
    const val SIGN_IN_READ_ISSUER_ENDPOINT_ERROR =
        "signInReadIssuerEndpointError"

    /*
        Signin - invalid client id setup
    */
    const val SIGN_IN_INVALID_CLIENT_ID_ERROR =
        "signInInvalidClientIdError"

    /*
        Signin - the scope contains invalid scopes
    */
    const val SIGN_IN_INVALID_SCOPE_ERROR =
        "signInInvalidScopeError"

    /*
        Signin - invalid market
    */
    const val SIGN_IN_INVALID_MARKET_ERROR =
        "signInInvalidMarketError"

    /*
        Signin - build authorization endpoint error
    */
    const val SIGN_IN_BUILD_AUTHORIZATION_ENDPOINT_ERROR =
        "signInBuildAuthorizationEndpointError"

    /*
        Signin - empty response when fetching the IDP configuration
    */
    const val SIGN_IN_FETCH_IDP_CONFIGURATION_EMPTY_RESPONSE_ERROR =
        "signInFetchIDPConfigurationEmptyResponseError"

    /*
        Signin - unable to fetch the IDP configuration
    */
    const val SIGN_IN_FETCH_IDP_CONFIGURATION_EXCEPTION_ERROR =
        "signInFetchIDPConfigurationExceptionError"

    /*
        Signin - unable to fetch the IDP configuration
    */
    const val SIGN_IN_FETCH_IDP_CONFIGURATION_RESPONSE_ERROR =
        "signInFetchIDPConfigurationResponseError"

    /*
        Signin - invalid custom tabs return url
    */
    const val SIGN_IN_INVALID_CUSTOM_TABS_RETURN_URL =
        "signInInvalidCustomTabsReturnUrl"

    /*
        Signin - unable to read the IDP endpoint
    */
    const val SIGN_IN_READ_IDP_ENDPOINT_ERROR =
        "signInReadIDPEndpointError"

    /*
        Signin - Authorization is already in progress
    */
    const val SIGN_IN_ALREADY_IN_PROGRESS_ERROR =
        "signInAlreadyInProgressError"

    /*
        Signin - invalid redirect uri validation
    */
    const val SIGN_IN_REDIRECT_URI_VALIDATION_ERROR =
        "signInRedirectUriValidationError"

    /*
        Signin - invalid state in redirect validation
    */
    const val SIGN_IN_REDIRECT_STATE_VALIDATION_ERROR =
        "signInRedirectStateValidationError"

    /*
        Signin - redirect error
    */
    const val SIGN_IN_REDIRECT_ERROR =
        "signInRedirectError"

    /*
        Signin - missing context error
    */
    const val SIGN_IN_MISSING_CONTEXT_ERROR =
        "signInMissingContextError"

    /*
        Signin - error render button
    */
    const val SIGN_IN_RENDER_BUTTON_EXCEPTION_ERROR =
        "signInRenderButtonExceptionError"

    /*
        Signin - authorization exception error
    */
    const val SIGN_IN_AUTHORIZATION_EXCEPTION_ERROR =
        "signInAuthorizationExceptionError"

    /*
        Signin - unable to exchange token
    */
    const val SIGN_IN_TOKEN_EXCHANGE_RESPONSE_ERROR =
        "signInTokenExchangeResponseError"

    /*
        Signin - unable to exchange token - empty response
    */
    const val SIGN_IN_TOKEN_EXCHANGE_EMPTY_RESPONSE_ERROR =
        "signInTokenExchangeEmptyResponseError"

    /*
        Signin - unable to parse token response
    */
    const val SIGN_IN_TOKEN_EXCHANGE_PARSE_RESPONSE_ERROR =
        "signInTokenExchangeParseResponseError"

    /*
        Signin - unable to exchange token - exception
    */
    const val SIGN_IN_TOKEN_EXCHANGE_RESPONSE_EXCEPTION_ERROR =
        "signInTokenExchangeResponseExceptionError"

    /*
        Signin - token exchange - missing client id
    */
    const val SIGN_IN_TOKEN_EXCHANGE_MISSING_CLIENT_ID_ERROR =
        "signInTokenExchangeMissingClientIdError"

    /*
        Signin - invalid issuer in token response
    */
    const val SIGN_IN_TOKEN_EXCHANGE_ISSUER_VALIDATION_ERROR =
        "signInTokenExchangeIssuerValidationError"

    /*
        Signin - token expiry date validation failed
    */
    const val SIGN_IN_TOKEN_EXCHANGE_EXPIRY_DATE_VALIDATION_ERROR =
        "signInTokenExchangeExpiryDateValidationError"

    /*
        Signin - invalid nonce
    */
    const val SIGN_IN_TOKEN_EXCHANGE_NONCE_VALIDATION_ERROR =
        "signInTokenExchangeNonceValidationError"

    /*
        Signin - invalid audience
    */
    const val SIGN_IN_TOKEN_EXCHANGE_AUDIENCE_VALIDATION_ERROR =
        "signInTokenExchangeAudienceValidationError"

    /*
        Signin - invalid audience response
    */
    const val SIGN_IN_TOKEN_EXCHANGE_AUDIENCE_RESPONSE_ERROR =
        "signInTokenExchangeAudienceResponseError"

    /*
        Signin - token exchange validation exception
    */
    const val SIGN_IN_TOKEN_EXCHANGE_VALIDATION_EXCEPTION_ERROR =
        "signInTokenExchangeValidationExceptionError"

    /*
        Signin - token exchange - missing code verifier
    */
    const val SIGN_IN_TOKEN_EXCHANGE_MISSING_CODE_VERIFIER_ERROR =
        "signInTokenExchangeMissingCodeVerifierError"

    /*
        Signin - token exchange - missing redirect uri
    */
    const val SIGN_IN_TOKEN_EXCHANGE_MISSING_REDIRECT_URI_ERROR =
        "signInTokenExchangeMissingRedirectUriError"

    /*
        KeB render error code
    */
    const val KEB_ERROR_RENDER =
        "kebErrorRender"

    /*
        KeB invalid params error code
    */
    const val KEB_ERROR_INVALID_PARAMS =
        "kebErrorInvalidParams"

    /*
        Required category is missing
    */
    const val MISSING_CATEGORY =
        "missingCategory"

    /*
        No callback registered
    */
    const val NO_CALLBACK_REGISTERED =
        "noCallbackRegistered"

    /*
        Failed to parse session data
    */
    const val FAILED_TO_PARSE_SESSION_DATA =
        "failedToParseSessionData"

    /*
        Cannot broadcast app backgrounded
    */
    const val FAILED_TO_BROADCAST_APPLICATION_BACKGROUNDED =
        "failedToBroadcastApplicationBackgrounded"

    /*
        Cannot broadcast app foregrounded
    */
    const val FAILED_TO_BROADCAST_APPLICATION_FOREGROUNDED =
        "failedToBroadcastApplicationForegrounded"

    /*
        Cannot resolve the url for the separate fullscreen
    */
    const val FAILED_TO_RESOLVE_FULLSCREEN_URL =
        "failedToResolveFullscreenUrl"

    /*
        Cannot resolve in app browser url
    */
    const val FAILED_TO_RESOLVE_SANDBOXED_INTERNAL_BROWSER_URL =
        "failedToResolveSandboxedInternalBrowserUrl"

    /*
        Unable to show sandboxed in-app browser
    */
    const val FAILED_TO_SHOW_SANDBOXED_INTERNAL_BROWSER =
        "failedToShowSandboxedInternalBrowser"

    /*
        Failed to send impression
    */
    const val OSM_FAILED_TO_SEND_IMPRESSION =
        "osmFailedToSendImpression"

    /*
        Failed to open url
    */
    const val OSM_FAILED_TO_OPEN_URL =
        "osmFailedToOpenUrl"

    /*
        Failed to fetch endpoint config
    */
    const val OSM_FAILED_TO_FETCH_ENDPOINT_CONFIG =
        "osmFailedToFetchEndpointConfig"

    /*
        Failed to fetch placement
    */
    const val OSM_FAILED_TO_FETCH_PLACEMENT =
        "osmFailedToFetchPlacement"

    /*
        Invalid client params
    */
    const val OSM_INVALID_CLIENT_PARAMS =
        "osmInvalidClientParams"

    /*
        Fetched invalid placement
    */
    const val OSM_FETCHED_INVALID_PLACEMENT =
        "osmFetchedInvalidPlacement"

    /*
        Failed to parse config
    */
    const val FAILED_TO_PARSE_CONFIG =
        "failedToParseConfig"

    /*
        Failed to fetch config
    */
    const val FAILED_TO_FETCH_CONFIG =
        "failedToFetchConfig"

    /*
        Failed to read kp wrapper from file
    */
    const val FAILED_TO_READ_KP_WRAPPER_FILE =
        "failedToReadKpWrapperFile"

    /*
        Failed to read kp wrapper preconditions from file
    */
    const val FAILED_TO_READ_KP_WRAPPER_PRECONDITIONS_FILE =
        "failedToReadKpWrapperPreconditionsFile"

    /*
        Failed to read config from file
    */
    const val FAILED_TO_READ_CONFIG_FILE =
        "failedToReadConfigFile"

    /*
        Failed to read config preconditions from file
    */
    const val FAILED_TO_READ_CONFIG_PRECONDITIONS_FILE =
        "failedToReadConfigPreconditionsFile"

    /*
        Failed to read post purchase wrapper from file
    */
    const val FAILED_TO_READ_POST_PURCHASE_WRAPPER_FILE =
        "failedToReadPostPurchaseWrapperFile"

    /*
        Failed to read post purchase wrapper preconditions from file
    */
    const val FAILED_TO_READ_POST_PURCHASE_WRAPPER_PRECONDITIONS_FILE =
        "failedToReadPostPurchaseWrapperPreconditionsFile"

    /*
        Failed to read init script preconditions from file
    */
    const val FAILED_TO_READ_INIT_SCRIPT_PRECONDITIONS_FILE =
        "failedToReadInitScriptPreconditionsFile"

    /*
        Failed to read init script from file
    */
    const val FAILED_TO_READ_INIT_SCRIPT_FILE =
        "failedToReadInitScriptFile"

    /*
        Failed to read message bridge from file
    */
    const val FAILED_TO_READ_MESSAGE_BRIDGE_FILE =
        "failedToReadMessageBridgeFile"

    /*
        Failed to read message bridge preconditions from file
    */
    const val FAILED_TO_READ_MESSAGE_BRIDGE_PRECONDITIONS_FILE =
        "failedToReadMessageBridgePreconditionsFile"

    /*
        Failed to read kp wrapper asset
    */
    const val FAILED_TO_READ_KP_WRAPPER_ASSET =
        "failedToReadKpWrapperAsset"

    /*
        Failed to read kp wrapper preconditions asset
    */
    const val FAILED_TO_READ_KP_WRAPPER_PRECONDITIONS_ASSET =
        "failedToReadKpWrapperPreconditionsAsset"

    /*
        Failed to read config asset
    */
    const val FAILED_TO_READ_CONFIG_ASSET =
        "failedToReadConfigAsset"

    /*
        Failed to read config preconditions asset
    */
    const val FAILED_TO_READ_CONFIG_PRECONDITIONS_ASSET =
        "failedToReadConfigPreconditionsAsset"

    /*
        Failed to read message bridge asset
    */
    const val FAILED_TO_READ_MESSAGE_BRIDGE_ASSET =
        "failedToReadMessageBridgeAsset"

    /*
        Failed to read message bridge preconditions asset
    */
    const val FAILED_TO_READ_MESSAGE_BRIDGE_PRECONDITIONS_ASSET =
        "failedToReadMessageBridgePreconditionsAsset"

    /*
        Failed to read post purchase wrapper asset
    */
    const val FAILED_TO_READ_POST_PURCHASE_WRAPPER_ASSET =
        "failedToReadPostPurchaseWrapperAsset"

    /*
        Failed to read post purchase wrapper preconditions asset
    */
    const val FAILED_TO_READ_POST_PURCHASE_WRAPPER_PRECONDITIONS_ASSET =
        "failedToReadPostPurchaseWrapperPreconditionsAsset"

    /*
        Failed to read init script preconditions asset
    */
    const val FAILED_TO_READ_INIT_SCRIPT_PRECONDITIONS_ASSET =
        "failedToReadInitScriptPreconditionsAsset"

    /*
        Failed to read init script asset
    */
    const val FAILED_TO_READ_INIT_SCRIPT_ASSET =
        "failedToReadInitScriptAsset"

    /*
        Failed to fetch kp wrapper
    */
    const val FAILED_TO_FETCH_KP_WRAPPER =
        "failedToFetchKpWrapper"

    /*
        Failed to update kp wrapper
    */
    const val FAILED_TO_UPDATE_KP_WRAPPER =
        "failedToUpdateKpWrapper"

    /*
        Failed to update kp wrapper preconditions
    */
    const val FAILED_TO_UPDATE_KP_WRAPPER_PRECONDITIONS =
        "failedToUpdateKpWrapperPreconditions"

    /*
        Failed to fetch post purchase wrapper
    */
    const val FAILED_TO_FETCH_POST_PURCHASE_WRAPPER =
        "failedToFetchPostPurchaseWrapper"

    /*
        Failed to update post purchase wrapper
    */
    const val FAILED_TO_UPDATE_POST_PURCHASE_WRAPPER =
        "failedToUpdatePostPurchaseWrapper"

    /*
        Failed to update post purchase preconditions
    */
    const val FAILED_TO_UPDATE_POST_PURCHASE_WRAPPER_PRECONDITIONS =
        "failedToUpdatePostPurchaseWrapperPreconditions"

    /*
        Failed to change fullscreen height
    */
    const val FAILED_TO_CHANGE_HEIGHT =
        "failedToChangeHeight"

    /*
        Invalid return url
    */
    const val INVALID_RETURN_URL =
        "invalidReturnUrl"

    /*
        Failed to update config
    */
    const val FAILED_TO_UPDATE_CONFIG =
        "failedToUpdateConfig"

    /*
        Failed to update config preconditions
    */
    const val FAILED_TO_UPDATE_CONFIG_PRECONDITIONS =
        "failedToUpdateConfigPreconditions"

    /*
        Failed to update init script
    */
    const val FAILED_TO_UPDATE_INIT_SCRIPT =
        "failedToUpdateInitScript"

    /*
        Failed update init script preconditions
    */
    const val FAILED_TO_UPDATE_INIT_SCRIPT_PRECONDITIONS =
        "failedToUpdateInitScriptPreconditions"

    /*
        Failed update message bridge
    */
    const val FAILED_TO_UPDATE_MESSAGE_BRIDGE =
        "failedToUpdateMessageBridge"

    /*
        Failed update message bridge preconditions
    */
    const val FAILED_TO_UPDATE_MESSAGE_BRIDGE_PRECONDITIONS =
        "failedToUpdateMessageBridgePreconditions"

    /*
        Failed to add receiver to message queue controller
    */
    const val FAILED_TO_ADD_RECEIVER_TO_MESSAGE_QUEUE_CONTROLLER =
        "failedToAddReceiverToMessageQueueController"

    /*
        Failed to remove receiver from message queue controller
    */
    const val FAILED_TO_REMOVE_RECEIVER_FROM_MESSAGE_QUEUE_CONTROLLER =
        "failedToRemoveReceiverFromMessageQueueController"

    /*
        Failed to post message from target in queue
    */
    const val FAILED_TO_POST_MESSAGE_FROM_TARGET_IN_MESSAGE_QUEUE_CONTROLLER =
        "failedToPostMessageFromTargetInMessageQueueController"

    /*
        Failed to fetch init script
    */
    const val FAILED_TO_FETCH_INIT_SCRIPT =
        "failedToFetchInitScript"

    /*
        Failed to fetch message bridge
    */
    const val FAILED_TO_FETCH_MESSAGE_BRIDGE =
        "failedToFetchMessageBridge"

    /*
        WebView not available
    */
    const val WEB_VIEW_NOT_AVAILABLE =
        "webViewNotAvailable"

    /*
        WebView received an error
    */
    const val WEB_VIEW_RECEIVED_ERROR =
        "webViewReceivedError"

    /*
        WebView render process failed
    */
    const val WEB_VIEW_RENDER_PROCESS_FAILED =
        "webViewRenderProcessFailed"

    /*
        New page will load failed
    */
    const val NEW_PAGE_WILL_LOAD_FAILED =
        "newPageWillLoadFailed"

    /*
        SDK not available
    */
    const val SDK_NOT_AVAILABLE =
        "sdkNotAvailable"

    /*
        Failed to send web view message
    */
    const val FAILED_TO_SEND_WEB_VIEW_MESSAGE =
        "failedToSendWebViewMessage"

    /*
        Received message is invalid
    */
    const val INVALID_WEB_VIEW_BRIDGE_MESSAGE =
        "invalidWebViewBridgeMessage"

    /*
        Failed to respond to get api features
    */
    const val FAILED_TO_RESPOND_TO_GET_API_FEATURES =
        "failedToRespondToGetApiFeatures"

    /*
        received message was not handled
    */
    const val UNHANDLED_WEB_VIEW_BRIDGE_MESSAGE =
        "unhandledWebViewBridgeMessage"

    /*
        Failed to parse web view message to wrapper
    */
    const val FAILED_TO_PARSE_WEB_VIEW_MESSAGE_TO_WRAPPER =
        "failedToParseWebViewMessageToWrapper"

    /*
        Failed to parse origin for card scanning
    */
    const val FAILED_TO_PARSE_ORIGIN_CARD_SCANNING =
        "failedToParseOriginCardScanning"

    /*
        Failed to load persisted kp wrapper
    */
    const val FAILED_TO_LOAD_PERSISTED_KP_WRAPPER =
        "failedToLoadPersistedKpWrapper"

    /*
        Failed to load persisted kp wrapper precondition
    */
    const val FAILED_TO_LOAD_PERSISTED_KP_WRAPPER_PRECONDITION =
        "failedToLoadPersistedKpWrapperPrecondition"

    /*
        Failed to load persisted init script
    */
    const val FAILED_TO_LOAD_PERSISTED_INIT_SCRIPT =
        "failedToLoadPersistedInitScript"

    /*
        Failed to load persisted init script precondition
    */
    const val FAILED_TO_LOAD_PERSISTED_INIT_SCRIPT_PRECONDITION =
        "failedToLoadPersistedInitScriptPrecondition"

    /*
        Failed to load persisted message bridge
    */
    const val FAILED_TO_LOAD_PERSISTED_MESSAGE_BRIDGE =
        "failedToLoadPersistedMessageBridge"

    /*
        Failed to load persisted message bridge precondition
    */
    const val FAILED_TO_LOAD_PERSISTED_MESSAGE_BRIDGE_PRECONDITION =
        "failedToLoadPersistedMessageBridgePrecondition"

    /*
        Failed to load persisted post purchase wrapper
    */
    const val FAILED_TO_LOAD_PERSISTED_POST_PURCHASE_WRAPPER =
        "failedToLoadPersistedPostPurchaseWrapper"

    /*
        Failed to load persisted post purchase wrapper precondition
    */
    const val FAILED_TO_LOAD_PERSISTED_POST_PURCHASE_WRAPPER_PRECONDITION =
        "failedToLoadPersistedPostPurchaseWrapperPrecondition"

    /*
        JS init script is missing
    */
    const val JS_INIT_SCRIPT_MISSING =
        "jsInitScriptMissing"

    /*
        Failed to restore the web view
    */
    const val FAILED_TO_RESTORE_WEB_VIEW =
        "failedToRestoreWebView"

    /*
        Failed to add screenshot to payment view
    */
    const val FAILED_TO_ADD_SCREENSHOT_TO_PAYMENT_VIEW =
        "failedToAddScreenshotToPaymentView"

    /*
        Incorrect fullscreen transition
    */
    const val INCORRECT_MOVING_FULLSCREEN_TRANSITION =
        "incorrectMovingFullscreenTransition"

    /*
        Fullscreen dialog fails to be created
    */
    const val FAILED_TO_CREATE_FULLSCREEN_DIALOG =
        "failedToCreateFullscreenDialog"

    /*
        Failed to replace overlay
    */
    const val FAILED_TO_REPLACE_OVERLAY =
        "failedToReplaceOverlay"

    /*
        Failed to show dialog
    */
    const val FAILED_TO_SHOW_DIALOG =
        "failedToShowDialog"

    /*
        Illegal isAvailable change from false to true
    */
    const val IS_AVAILABLE_CAN_NOT_BECOME_TRUE_ONCE_BECOME_FALSE =
        "isAvailableCanNotBecomeTrueOnceBecomeFalse"

    /*
        Failed to show fullscreen dialog
    */
    const val FAILED_TO_SHOW_FULLSCREEN_DIALOG =
        "failedToShowFullscreenDialog"

    /*
        Failed to move web view
    */
    const val FAILED_TO_MOVE_WEB_VIEW =
        "failedToMoveWebView"

    /*
        Failed to check if card scanning is supported
    */
    const val FAILED_TO_CHECK_IF_CARD_SCANNING_IS_SUPPORTED =
        "failedToCheckIfCardScanningIsSupported"

    /*
        Failed to process card scanning
    */
    const val FAILED_TO_PROCESS_CARD_SCANNING =
        "failedToProcessCardScanning"

    /*
        Failed to set up card scanning view
    */
    const val FAILED_TO_SETUP_CARD_SCANNING_VIEW =
        "failedToSetupCardScanningView"

    /*
        External activity not found for url
    */
    const val EXTERNAL_ACTIVITY_NOT_FOUND =
        "externalActivityNotFound"

    /*
        Uri exception
    */
    const val EXTERNAL_BROWSER_URI_SYNTAX_EXCEPTION =
        "externalBrowserUriSyntaxException"

    /*
        Uri exception
    */
    const val EXTERNAL_APP_URI_SYNTAX_ERROR =
        "externalAppUriSyntaxError"

    /*
        Uri exception
    */
    const val APP_MARKET_URI_SYNTAX_ERROR =
        "appMarketUriSyntaxError"

    /*
        Uri exception
    */
    const val SEPARATE_FULLSCREEN_URI_SYNTAX_ERROR =
        "separateFullscreenUriSyntaxError"

    /*
        Uri exception
    */
    const val INTERNAL_BROWSER_URI_SYNTAX_ERROR =
        "internalBrowserUriSyntaxError"

    /*
        Uri exception
    */
    const val FULLSCREEN_LOAD_URI_SYNTAX_EXCEPTION =
        "fullscreenLoadUriSyntaxException"

    /*
        Failed to verify url for internal browser
    */
    const val FAILED_TO_VERIFY_URL_FOR_INTERNAL_BROWSER =
        "failedToVerifyUrlForInternalBrowser"

    /*
        Internal browser failed to open
    */
    const val INTERNAL_BROWSER_FAILED_TO_OPEN =
        "internalBrowserFailedToOpen"

    /*
        Internal browser received an error
    */
    const val INTERNAL_BROWSER_RECEIVED_ERROR =
        "internalBrowserReceivedError"

    /*
        Internal browser render process failed
    */
    const val INTERNAL_BROWSER_RENDER_PROCESS_FAILED =
        "internalBrowserRenderProcessFailed"

    /*
        App market not found
    */
    const val APP_MARKET_NOT_FOUND_ERROR =
        "appMarketNotFoundError"

    /*
        Internal browser app not found
    */
    const val INTERNAL_BROWSER_NOT_FOUND_ERROR =
        "internalBrowserAppNotFoundError"

    /*
        Custom tabs not found
    */
    const val CUSTOM_TABS_NOT_FOUND_ERROR =
        "customTabsNotFoundError"

    /*
        Separate fullscreen app not found
    */
    const val SEPARATE_FULLSCREEN_APP_NOT_FOUND_ERROR =
        "separateFullscreenAppNotFoundError"

    /*
        Failed to init experiments
    */
    const val FAILED_TO_INIT_EXPERIMENTS =
        "failedToInitExperiments"

    /*
        Failed to apply config overrides
    */
    const val FAILED_TO_APPLY_CONFIG_OVERRIDES =
        "failedToApplyConfigOverrides"

    /*
        Failed to read experiments from parameters
    */
    const val FAILED_TO_READ_EXPERIMENTS_FROM_PARAMETERS =
        "failedToReadExperimentsFromParameters"

    /*
        Failed to handle experiment
    */
    const val FAILED_TO_HANDLE_EXPERIMENT =
        "failedToHandleExperiment"

    /*
        Failed to override analytics
    */
    const val FAILED_TO_OVERRIDE_ANALYTICS =
        "failedToOverrideAnalytics"
}
