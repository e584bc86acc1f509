javascript:(function(){var s=document.getElementById('browser_night_mode_style');if(s&&s.parentNode){s.parentNode.removeChild(s);}})();
