package pl.norririo.framework.core_treespot_framework.navigationDrawer

/**
 * The actions every project navigator handles.
 */
object ApplicationTags {
    val aboutAppTag = ActionTag("ABOUT_APP")
    val policyPrivacyTag = ActionTag("POLICY_PRIVACY")
}
