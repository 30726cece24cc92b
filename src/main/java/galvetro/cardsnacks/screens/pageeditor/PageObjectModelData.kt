/*
 * Common supertype for the payload classes a page object can carry.
 */
package galvetro.cardsnacks.screens.pageeditor

interface PageObjectModelData {}
