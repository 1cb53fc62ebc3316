/*
 * Shows the side menu's social network buttons from cached branch data, with each button wired to
 * open its link. Buttons without a link are hidden.
 */
package leftmenu

import android.view.View
import androidx.recyclerview.widget.RecyclerView
import app.android.ext.openUrl
import app.android.ext.setVisible
import cache.BranchCache
import databinding.LeftMenuSocialsBinding

class SocialViewHolder(private val binding: LeftMenuSocialsBinding) : RecyclerView.ViewHolder(binding.root) {

	/**
	 * A null or empty link hides the button; otherwise the button becomes visible and clickable.
	 */
	private fun bindSocialLink(link: String?, view: View) {
		if (link.isNullOrEmpty()) {
			view.setVisible(false)
			return
		}
		view.setOnClickListener {
			openLink(link, it)
		}
		view.setVisible(true)
	}

	fun bindSocialLinks() {
		// If the branch data or its social network block is null, button visibility is left
		// unchanged.
		BranchCache.getBranchData()?.let { response ->
			val socialNetwork = response.regionalSettings?.info?.socialNetwork
			if (socialNetwork != null) {
				bindSocialLink(socialNetwork.vk, binding.vk)
				bindSocialLink(socialNetwork.fb, binding.facebook)
				bindSocialLink(socialNetwork.instagram, binding.instagram)
				bindSocialLink(socialNetwork.ok, binding.ok)
			}
		}
	}

	private fun openLink(link: String, view: View) {
		binding.root.context.openUrl(link, true)
	}
}
