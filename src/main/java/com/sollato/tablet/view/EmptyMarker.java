package com.sollato.tablet.view;

//==============================================================================
class EmptyMarker
{
}
