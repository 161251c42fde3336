/*
 * Adapts a plain lambda into Compose's LinkInteractionListener, so each link click passes its
 * LinkAnnotation straight to that function.
 */
package ru.torreza.blackgroup.greeenway.ui.auth

import androidx.compose.ui.text.LinkAnnotation
import androidx.compose.ui.text.LinkInteractionListener

internal class AuthLinkInteractionListener(
    private val function: (LinkAnnotation) -> Unit,
) : LinkInteractionListener {

    override fun onClick(link: LinkAnnotation) = function(link)
}
