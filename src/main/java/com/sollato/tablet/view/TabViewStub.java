/*
 * Empty package-private class with no members or behaviour.
 */
package com.sollato.tablet.view;

class TabViewStub
{
}
