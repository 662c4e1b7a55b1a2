/*
 * Holds a fixed set of 34 on/off switches for meeting UI elements; each is read-only once built
 * and false unless passed in. Only showYetToJoinGuest is public, so outside code sees the other 33
 * only through equals, hashCode and toString. Those three methods walk the same flags in
 * declaration order, which keeps equality, hashing and the printed form in step. Adding a flag
 * means adding it to the constructor and to all three methods.
 */
package com.zoho.rtcplatform.meetingsclient.domain.entities

/**
 * Every parameter defaults to false, so UIPreference() has all 34 flags off. With named arguments
 * a caller sets only what it lists: UIPreference(showBtnChat = true) differs from the default in
 * that one flag alone.
 */
class UIPreference(
    private val showBtnPreviewClose: Boolean = false,
    private val showBtnScreenShare: Boolean = false,
    private val showBtnMuteAudio: Boolean = false,
    private val showOptionMakeHost: Boolean = false,
    private val showTitleInConference: Boolean = false,
    private val showOptionPinVideo: Boolean = false,
    private val showBtnMinimize: Boolean = false,
    private val showBtnStageView: Boolean = false,
    private val showBtnDisplayNameInPreview: Boolean = false,
    private val showEndBtn: Boolean = false,
    private val showBtnMuteVideo: Boolean = false,
    private val showBtnChat: Boolean = false,
    private val showBtnStartStreaming: Boolean = false,
    private val allowAssignAndLeave: Boolean = false,
    private val showBtnSettings: Boolean = false,
    private val showBtnGridView: Boolean = false,
    private val showOptionMakeCoHost: Boolean = false,
    private val editDisplayNameInPreview: Boolean = false,
    private val showBackBtn: Boolean = false,
    private val showOptionSpotlight: Boolean = false,
    private val showBtnStartRecording: Boolean = false,
    private val showAudioOutputDropdown: Boolean = false,
    private val showUserOptionMute: Boolean = false,
    private val showBtnParticipants: Boolean = false,
    private val showActiveSpeakerGridView: Boolean = false,
    private val showOptionUpdateRole: Boolean = false,
    private val showSmileyBtn: Boolean = false,
    private val showMinimizedViewByDefault: Boolean = false,
    private val showTownHallOption: Boolean = false,
    private val showInviteUserOption: Boolean = false,
    private val showRemoveUserOption: Boolean = false,
    val showYetToJoinGuest: Boolean = false,
    private val showContainerUserOption: Boolean = false,
    private val showRingBtn: Boolean = false
) {
    // Gives value equality over all 34 flags, which a plain class would otherwise lack because its
    // default equals is identity. It compares field by field and returns false at the first
    // mismatch.
    override fun equals(other: Any?): Boolean {
        // Identity shortcut: comparing an instance with itself skips all 34 field checks.
        if (this === other) return true
        // Rejects null and any other type. The smart cast that follows lets this method read the
        // private flags of other, which is allowed because both are the same class.
        if (other !is UIPreference) return false
        // The checks follow constructor order. Two instances built from the same arguments pass
        // every check and compare equal, even though they are distinct objects.
        if (showBtnPreviewClose != other.showBtnPreviewClose) return false
        if (showBtnScreenShare != other.showBtnScreenShare) return false
        if (showBtnMuteAudio != other.showBtnMuteAudio) return false
        if (showOptionMakeHost != other.showOptionMakeHost) return false
        if (showTitleInConference != other.showTitleInConference) return false
        if (showOptionPinVideo != other.showOptionPinVideo) return false
        if (showBtnMinimize != other.showBtnMinimize) return false
        if (showBtnStageView != other.showBtnStageView) return false
        if (showBtnDisplayNameInPreview != other.showBtnDisplayNameInPreview) return false
        if (showEndBtn != other.showEndBtn) return false
        if (showBtnMuteVideo != other.showBtnMuteVideo) return false
        if (showBtnChat != other.showBtnChat) return false
        if (showBtnStartStreaming != other.showBtnStartStreaming) return false
        if (allowAssignAndLeave != other.allowAssignAndLeave) return false
        if (showBtnSettings != other.showBtnSettings) return false
        if (showBtnGridView != other.showBtnGridView) return false
        if (showOptionMakeCoHost != other.showOptionMakeCoHost) return false
        if (editDisplayNameInPreview != other.editDisplayNameInPreview) return false
        if (showBackBtn != other.showBackBtn) return false
        if (showOptionSpotlight != other.showOptionSpotlight) return false
        if (showBtnStartRecording != other.showBtnStartRecording) return false
        if (showAudioOutputDropdown != other.showAudioOutputDropdown) return false
        if (showUserOptionMute != other.showUserOptionMute) return false
        if (showBtnParticipants != other.showBtnParticipants) return false
        if (showActiveSpeakerGridView != other.showActiveSpeakerGridView) return false
        if (showOptionUpdateRole != other.showOptionUpdateRole) return false
        if (showSmileyBtn != other.showSmileyBtn) return false
        if (showMinimizedViewByDefault != other.showMinimizedViewByDefault) return false
        if (showTownHallOption != other.showTownHallOption) return false
        if (showInviteUserOption != other.showInviteUserOption) return false
        if (showRemoveUserOption != other.showRemoveUserOption) return false
        // The one public flag is compared exactly like the private ones, so it carries no extra
        // weight in equality.
        if (showYetToJoinGuest != other.showYetToJoinGuest) return false
        if (showContainerUserOption != other.showContainerUserOption) return false
        if (showRingBtn != other.showRingBtn) return false
        // Reached only when all 34 flags match.
        return true
    }

    // Each flag contributes 1 or 0 to the hash
    override fun hashCode(): Int {
        // The seed is the first flag's 0 or 1 rather than a constant, so an instance with every
        // flag false hashes to 0.
        var result = if (showBtnPreviewClose) 1 else 0
        // Each step multiplies the running value by 31 before adding the next flag, so position
        // matters. Looking only at the first two flags, (true, false) gives 31 and (false, true)
        // gives 1.
        result = 31 * result + (if (showBtnScreenShare) 1 else 0)
        result = 31 * result + (if (showBtnMuteAudio) 1 else 0)
        result = 31 * result + (if (showOptionMakeHost) 1 else 0)
        result = 31 * result + (if (showTitleInConference) 1 else 0)
        result = 31 * result + (if (showOptionPinVideo) 1 else 0)
        result = 31 * result + (if (showBtnMinimize) 1 else 0)
        result = 31 * result + (if (showBtnStageView) 1 else 0)
        result = 31 * result + (if (showBtnDisplayNameInPreview) 1 else 0)
        result = 31 * result + (if (showEndBtn) 1 else 0)
        result = 31 * result + (if (showBtnMuteVideo) 1 else 0)
        result = 31 * result + (if (showBtnChat) 1 else 0)
        result = 31 * result + (if (showBtnStartStreaming) 1 else 0)
        result = 31 * result + (if (allowAssignAndLeave) 1 else 0)
        result = 31 * result + (if (showBtnSettings) 1 else 0)
        result = 31 * result + (if (showBtnGridView) 1 else 0)
        result = 31 * result + (if (showOptionMakeCoHost) 1 else 0)
        result = 31 * result + (if (editDisplayNameInPreview) 1 else 0)
        result = 31 * result + (if (showBackBtn) 1 else 0)
        result = 31 * result + (if (showOptionSpotlight) 1 else 0)
        result = 31 * result + (if (showBtnStartRecording) 1 else 0)
        result = 31 * result + (if (showAudioOutputDropdown) 1 else 0)
        result = 31 * result + (if (showUserOptionMute) 1 else 0)
        result = 31 * result + (if (showBtnParticipants) 1 else 0)
        result = 31 * result + (if (showActiveSpeakerGridView) 1 else 0)
        result = 31 * result + (if (showOptionUpdateRole) 1 else 0)
        result = 31 * result + (if (showSmileyBtn) 1 else 0)
        result = 31 * result + (if (showMinimizedViewByDefault) 1 else 0)
        result = 31 * result + (if (showTownHallOption) 1 else 0)
        result = 31 * result + (if (showInviteUserOption) 1 else 0)
        result = 31 * result + (if (showRemoveUserOption) 1 else 0)
        result = 31 * result + (if (showYetToJoinGuest) 1 else 0)
        result = 31 * result + (if (showContainerUserOption) 1 else 0)
        // The last flag is added with no later multiplication. So showRingBtn alone hashes to 1,
        // showContainerUserOption alone to 31, and showYetToJoinGuest alone to 961. Earlier flags
        // carry weights of higher powers of 31 that exceed Int range and wrap silently, so the
        // result can be negative, though it stays deterministic.
        result = 31 * result + (if (showRingBtn) 1 else 0)
        // This method reads the same 34 flags that equals compares, so equal instances always
        // produce equal hashes.
        return result
    }

    // Prints every flag, private ones included, as name=value pairs in declaration order, matching
    // the order of equals and hashCode.
    override fun toString(): String {
        // The string is built by concatenating one fragment per flag. A new flag needs its own
        // fragment placed before the closing parenthesis.
        return "UIPreference(showBtnPreviewClose=$showBtnPreviewClose" +
                ", showBtnScreenShare=$showBtnScreenShare" +
                ", showBtnMuteAudio=$showBtnMuteAudio" +
                ", showOptionMakeHost=$showOptionMakeHost" +
                ", showTitleInConference=$showTitleInConference" +
                ", showOptionPinVideo=$showOptionPinVideo" +
                ", showBtnMinimize=$showBtnMinimize" +
                ", showBtnStageView=$showBtnStageView" +
                ", showBtnDisplayNameInPreview=$showBtnDisplayNameInPreview" +
                ", showEndBtn=$showEndBtn" +
                ", showBtnMuteVideo=$showBtnMuteVideo" +
                ", showBtnChat=$showBtnChat" +
                ", showBtnStartStreaming=$showBtnStartStreaming" +
                ", allowAssignAndLeave=$allowAssignAndLeave" +
                ", showBtnSettings=$showBtnSettings" +
                ", showBtnGridView=$showBtnGridView" +
                ", showOptionMakeCoHost=$showOptionMakeCoHost" +
                ", editDisplayNameInPreview=$editDisplayNameInPreview" +
                ", showBackBtn=$showBackBtn" +
                ", showOptionSpotlight=$showOptionSpotlight" +
                ", showBtnStartRecording=$showBtnStartRecording" +
                ", showAudioOutputDropdown=$showAudioOutputDropdown" +
                ", showUserOptionMute=$showUserOptionMute" +
                ", showBtnParticipants=$showBtnParticipants" +
                ", showActiveSpeakerGridView=$showActiveSpeakerGridView" +
                ", showOptionUpdateRole=$showOptionUpdateRole" +
                ", showSmileyBtn=$showSmileyBtn" +
                ", showMinimizedViewByDefault=$showMinimizedViewByDefault" +
                ", showTownHallOption=$showTownHallOption" +
                ", showInviteUserOption=$showInviteUserOption" +
                ", showRemoveUserOption=$showRemoveUserOption" +
                ", showYetToJoinGuest=$showYetToJoinGuest" +
                ", showContainerUserOption=$showContainerUserOption" +
                ", showRingBtn=$showRingBtn)"
    }
}
